/*
 * Adapts a Google Mobile Ads banner to the SDK's custom event banner interface. requestBannerAd
 * checks the server parameter and size, builds an AdView with this adapter as its AdListener, and
 * starts the load. Each AdListener callback is relayed to the listener given in that request. The
 * AdView and listener sit in fields shared with the lifecycle methods, so pause, resume and
 * destroy do nothing until a request has created the AdView.
 */
package jp.co.privonia.gnadsdk.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.co.privonia.gnadsdk.banner.GNAdSize;

public class GNAdMediationAdmobAdapter extends AdListener
        implements GNAdCustomEventBanner {

    /**
     * A missing DebugMode key in the extras yields false; when true, the request start and every
     * callback are logged.
     */
    private boolean debugMode = false;
    /**
     * When non-null, the request is built as a test request for this device and for the emulator.
     */
    private String testDeviceId = null;

    private AdView adView = null;
    /**
     * Stored per request; every AdListener callback forwards to it.
     */
    private GNAdCustomEventBannerListener listener = null;
    /** Whether the ad opened last has taken the user out of the app, which counted its click. */
    private boolean leftApplication = false;

    @Override
    public void onAdClosed() {
        if (debugMode) Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdClosed");
        // A close is reported as a click first, then as a close, unless leaving the app already
        // reported the click of this opening.
        if (!leftApplication) listener.onAdClicked();
        listener.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (debugMode) Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdFailedToLoad");
        // The AdMob error code is passed on unchanged.
        listener.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        if (debugMode) Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdLeftApplication");
        // Example: open, leave, close reports one click, from here, and not a second one on close.
        listener.onAdClicked();
        leftApplication = true;
        listener.onAdLeftApplication();
    }

    @Override
    public void onAdLoaded() {
        if (debugMode) Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdLoaded");
        // Passes the AdView built in requestBannerAd as the loaded banner.
        listener.onAdLoaded(adView);
    }

    @Override
    public void onAdOpened() {
        if (debugMode) Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdOpened");
        // Reset on each opening so that one click is counted per opening, whether it ends by
        // leaving the app or by closing.
        leftApplication = false;
        listener.onAdOpened();
    }

    @Override
    public void onDestroy() {
        // Does nothing before a request has created an AdView.
        if(adView != null){
            adView.destroy();
            // Dropping the AdView reference makes later pause and resume calls no-ops.
            adView = null;
            listener = null;
        }
    }

    @Override
    public void onPause() {
        if(adView != null){
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if(adView != null){
            adView.resume();
        }
    }

    @Override
    public void requestBannerAd(Context context,
            GNAdCustomEventBannerListener listener, String params, String serverParameter,
            GNAdSize adSize, Bundle customEventExtra) {
        if(customEventExtra != null){
            debugMode = customEventExtra.getBoolean("DebugMode");
        }
        if(customEventExtra != null){
            testDeviceId = customEventExtra.getString("AdmobTestDevice");
        }
        this.listener = listener;
        // Failures here are reported through the listener with code 1, and no AdView is created.
        if(serverParameter == null || serverParameter.length() == 0){
            Log.e("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + params + " Mediation Parameter AppId is empty.");
            listener.onAdFailedToLoad(1);
            return;
        }

        // カンマ区切りで指定されたパラメータの最初の文字列をAdMobの広告ユニットIDとする
        String[] split = serverParameter.split(",");
        // Example: "abc,def" gives "abc"; ",def" gives "" because the first piece is empty; ","
        // splits into no pieces, so the empty default is kept.
        String adUnitId = "";
        if (split.length > 0) {
            adUnitId = split[0];
        }

        // 幅は -1、高さは -2 のみ負の値として許可する
        if(((adSize.w < 0) && (adSize.w != -1)) || ((adSize.h < 0) && (adSize.h != -2))){
            Log.e("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + params + " Invalid GNAdSize:" + adSize.w + "x" + adSize.h);
            listener.onAdFailedToLoad(1);
            return;
        }

        AdSize admobAdSize = new AdSize(adSize.w, adSize.h);

        if (debugMode) Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + params + " AdSize=" + admobAdSize.toString() + " adUnitID=" + adUnitId + " start.");
        this.adView = new AdView(context.getApplicationContext());
        if(adView != null){
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(admobAdSize);
            // Registers this adapter, so the load result arrives in onAdLoaded or
            // onAdFailedToLoad.
            adView.setAdListener(this);
            AdRequest adRequest = null;
            if(testDeviceId != null) {
                // The emulator is always added as a test device alongside the configured id.
                adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(testDeviceId).build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }
            adView.loadAd(adRequest);
        }
    }
}
