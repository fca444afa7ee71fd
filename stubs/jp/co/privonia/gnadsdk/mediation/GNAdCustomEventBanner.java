// Stands in for the ad SDK's GNAdCustomEventBanner: a banner adapter the SDK drives.
package jp.co.privonia.gnadsdk.mediation;

import android.content.Context;
import android.os.Bundle;

import jp.co.privonia.gnadsdk.banner.GNAdSize;

public interface GNAdCustomEventBanner {

    void requestBannerAd(Context context, GNAdCustomEventBannerListener listener, String params,
            String serverParameter, GNAdSize adSize, Bundle customEventExtra);

    void onDestroy();

    void onPause();

    void onResume();
}
