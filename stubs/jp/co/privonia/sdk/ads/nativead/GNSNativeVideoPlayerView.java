// Stands in for the ad SDK's video player view (no video): a text line with the player's state and
// a "Close" button. Hidden until show(); the SDK side marks it ready with setReady.
package jp.co.privonia.sdk.ads.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GNSNativeVideoPlayerView extends LinearLayout {
    private final TextView state;
    private Activity activity;
    private boolean ready;
    private boolean shown;

    public GNSNativeVideoPlayerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(INVISIBLE);
        state = new TextView(context);
        state.setText("video: not started");
        addView(state);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shown = false;
                state.setText("video: closed");
                if (activity instanceof GNSNativeVideoPlayerListener) {
                    ((GNSNativeVideoPlayerListener) activity).onVideoClose(GNSNativeVideoPlayerView.this);
                }
            }
        });
        addView(close);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        shown = true;
        setVisibility(VISIBLE);
        state.setText("video: playing");
    }

    public void pause() {
        if (shown) {
            state.setText("video: paused");
        }
    }

    public void resume() {
        if (shown) {
            state.setText("video: playing");
        }
    }

    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
