/*
 * Registers a ready video player view with GNSRewardVideoAd, then runs the reward-video activity
 * through its lifecycle. The player's state text is printed after each step.
 */
package examples;

import android.view.View;
import android.widget.TextView;
import jp.co.privonia.gnadsdk.rewardvideo.GNSRewardVideoActivity;
import jp.co.privonia.gnadsdk.rewardvideo.GNSRewardVideoAd;
import jp.co.privonia.sdk.ads.nativead.GNSNativeVideoPlayerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * README example. The ad SDK's part: hands GNSRewardVideoAd a ready player, starts the reward-video screen, pauses,
 * resumes and closes it.
 * Run: mvn -q test -Dtest=RewardVideoExample
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoExample {
    @Test
    public void rewardVideo() {
        GNSNativeVideoPlayerView player = new GNSNativeVideoPlayerView(RuntimeEnvironment.getApplication());
        player.setReady(true);
        // The player is registered before the activity is built, because setup() runs create,
        // start and resume in one call.
        GNSRewardVideoAd.setGNSNativeVideoPlayerView(player);
        ActivityController<GNSRewardVideoActivity> screen = Robolectric.buildActivity(GNSRewardVideoActivity.class).setup();
        // Child 0 of the player is read as its state text. Child 1, clicked below, is the close
        // control.
        TextView state = (TextView) player.getChildAt(0);
        System.out.println("started: " + state.getText() + ", shown " + (player.getVisibility() == View.VISIBLE));
        screen.pause();
        System.out.println("paused: " + state.getText());
        screen.resume();
        System.out.println("resumed: " + state.getText());
        player.getChildAt(1).performClick(); // the close control
        System.out.println("closed: " + state.getText() + ", screen finishing " + screen.get().isFinishing());
        // After destroy, a null parent shows the player was detached from the screen.
        screen.destroy();
        System.out.println("player removed from screen: " + (player.getParent() == null));
    }
}
