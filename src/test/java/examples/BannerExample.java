/*
 * Requests a banner twice through the mediation adapter, once per server parameter. Each callback
 * the adapter forwards to the logging listener is printed.
 */
package examples;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.mediation.GNAdCustomEventBannerListener;
import jp.co.privonia.gnadsdk.mediation.GNAdMediationAdmobAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

/**
 * README example. The ad SDK's part: requests a banner through GNAdMediationAdmobAdapter and prints what it forwards.
 * Run: mvn -q test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
    @Test
    public void banner() {
        Context context = RuntimeEnvironment.getApplication();
        GNAdCustomEventBannerListener listener = new GNAdCustomEventBannerListener() {
            // The loaded view is cast to TextView, so this listener expects the adapter to forward
            // one.
            public void onAdLoaded(View view) { System.out.println("loaded: " + ((TextView) view).getText()); }
            public void onAdFailedToLoad(int errorCode) { System.out.println("failed: " + errorCode); }
            public void onAdClicked() { System.out.println("clicked"); }
            public void onAdClosed() { System.out.println("closed"); }
            public void onAdLeftApplication() { System.out.println("left application"); }
            public void onAdOpened() { System.out.println("opened"); }
        };
        Bundle extras = new Bundle();
        // The same extras, with DebugMode on, go with both requests.
        extras.putBoolean("DebugMode", true);
        for (String serverParameter : new String[] {"unit-1,other", ""}) {
            System.out.println("server parameter \"" + serverParameter + "\":");
            // Each pass uses a fresh adapter that is destroyed after the looper is drained, so
            // each request's callbacks print under its own heading.
            GNAdMediationAdmobAdapter adapter = new GNAdMediationAdmobAdapter();
            // The zone and the 320 by 50 size are the same on both passes; only the server
            // parameter differs.
            adapter.requestBannerAd(context, listener, "zone-1", serverParameter, new GNAdSize(320, 50), extras);
            shadowOf(Looper.getMainLooper()).idle(); // AdView reports on the main thread
            adapter.onDestroy();
        }
    }
}
