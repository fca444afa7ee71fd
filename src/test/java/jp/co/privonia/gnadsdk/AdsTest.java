/*
 * Robolectric tests for the AdMob banner mediation adapter and the reward video screen. The
 * anonymous listener appends every banner event the adapter forwards to the shared events list,
 * either the loaded View itself or a short string, so each test checks the order of that list.
 * request() starts a load and then idles the main looper. The AdView posts its load result to that
 * looper, so without the idle the list would still be empty. The reward tests hand the player to
 * GNSRewardVideoAd through its static setter before they build the activity.
 */
package jp.co.privonia.gnadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.mediation.GNAdCustomEventBannerListener;
import jp.co.privonia.gnadsdk.mediation.GNAdMediationAdmobAdapter;
import jp.co.privonia.gnadsdk.rewardvideo.GNSRewardVideoActivity;
import jp.co.privonia.gnadsdk.rewardvideo.GNSRewardVideoAd;
import jp.co.privonia.sdk.ads.nativead.GNSNativeVideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test and index 0 is always the first event.
     */
    private final List<Object> events = new ArrayList<>();
    private final GNAdCustomEventBannerListener listener = new GNAdCustomEventBannerListener() {
        public void onAdLoaded(View view) { events.add(view); }
        public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdLeftApplication() { events.add("left"); }
        public void onAdOpened() { events.add("opened"); }
    };

    private GNAdMediationAdmobAdapter request(String serverParameter, GNAdSize size) {
        GNAdMediationAdmobAdapter adapter = new GNAdMediationAdmobAdapter();
        // Each call makes a fresh adapter, but all adapters share this listener, so several
        // requests in one test append to the same list in call order.
        adapter.requestBannerAd(RuntimeEnvironment.getApplication(), listener, "zone", serverParameter, size, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    /** A banner loads with the adapter's AdView; an opening counts one click, whether or not the user leaves the app. */
    @Test
    public void bannerLoadsAndForwardsClose() {
        GNAdMediationAdmobAdapter adapter = request("unit-1,other", new GNAdSize(320, 50));
        assertTrue(events.get(0) instanceof AdView);
        // The AdView sets its text to "Ad " + unit id + " " + size, so "Ad unit-1 320x50" shows
        // that the server parameter "unit-1,other" yielded only the part before the comma as the
        // ad unit id.
        assertEquals("Ad unit-1 320x50", ((AdView) events.get(0)).getText().toString());
        adapter.onAdOpened();
        adapter.onAdLeftApplication();
        adapter.onAdClosed();
        adapter.onAdOpened();
        adapter.onAdClosed();
        // Index 0 is the loaded AdView. Each onAdOpened yields "opened" then "clicked", and the
        // second opening adds its click without any "left". subList(1, 8) therefore covers exactly
        // the seven events after the load.
        assertEquals(List.of("opened", "clicked", "left", "closed", "opened", "clicked", "closed"), events.subList(1, 8));
    }

    /** An empty server parameter and a negative size other than -1 x -2 fail with 1. */
    @Test
    public void badRequestsFailWithOne() {
        request("", new GNAdSize(320, 50));
        request("unit-1", new GNAdSize(-3, 50));
        request("unit-1", new GNAdSize(320, -1));
        assertEquals(List.of("failed 1", "failed 1", "failed 1"), events);
        // A size of -1 x -2 passes the check, so this fourth request loads and its AdView lands at
        // index 3, after the three failures.
        request("unit-1", new GNAdSize(-1, -2));
        assertTrue(events.get(3) instanceof AdView);
    }

    /** With no player view the reward screen finishes at once. */
    @Test
    public void rewardScreenWithoutPlayerFinishes() {
        // The player is held statically, so it is cleared here explicitly; otherwise a player set
        // by another test could keep this screen open.
        GNSRewardVideoAd.setGNSNativeVideoPlayerView(null);
        assertTrue(Robolectric.buildActivity(GNSRewardVideoActivity.class).setup().get().isFinishing());
    }

    /** A ready player is shown, paused and resumed with the screen, and its close ends the screen. */
    @Test
    public void rewardScreenShowsPlayerUntilClosed() {
        GNSNativeVideoPlayerView player = new GNSNativeVideoPlayerView(RuntimeEnvironment.getApplication());
        player.setReady(true);
        GNSRewardVideoAd.setGNSNativeVideoPlayerView(player);
        ActivityController<GNSRewardVideoActivity> screen = Robolectric.buildActivity(GNSRewardVideoActivity.class).setup();
        assertEquals(View.VISIBLE, player.getVisibility());
        assertNotNull(player.getParent());
        screen.pause();
        // After pause, child 0 of the player is its status text.
        assertEquals("video: paused", ((TextView) player.getChildAt(0)).getText().toString());
        screen.resume();
        assertFalse(screen.get().isFinishing());
        // Child 1 acts as the close control; clicking it must finish the screen.
        player.getChildAt(1).performClick();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        // Destroying the screen detaches the player from the layout it was added to.
        assertNull(player.getParent());
    }
}
