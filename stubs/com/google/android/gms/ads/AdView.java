// Stands in for AdMob's AdView (no ad server): loadAd shows a plain placeholder banner and reports
// it loaded, on the main thread, when an ad unit id is set; else it reports an invalid request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A missing ad unit id fails the load here, unlike AdMob, whose loadAd throws
                // IllegalStateException when no ad unit id is set.
                if (adUnitId == null || adUnitId.length() == 0) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    setText("Ad " + adUnitId + " " + adSize);
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }

    // The placeholder neither refreshes nor plays, so there is nothing to pause or resume.
    public void pause() {
    }

    public void resume() {
    }
}
