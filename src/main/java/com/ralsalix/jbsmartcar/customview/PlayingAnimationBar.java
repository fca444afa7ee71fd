/*
 * Draws three bars whose heights step every 100 ms while playing. setPlayAnimation sets the flag
 * and redraws. Each onDraw schedules the next frame only while the flag is on, so turning it off
 * ends the loop.
 */
package com.ralsalix.jbsmartcar.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three bars that rise and fall while playing and stand still otherwise.
 */
public class PlayingAnimationBar extends View {
    private static final int BARS = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isPlaying;
    private int frame;

    public PlayingAnimationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF2196F3);
    }

    public void setPlayAnimation(boolean play) {
        isPlaying = play;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into five equal slots and bars take slots 0, 2 and 4. A width of 100
        // gives 20-wide bars at 0, 40 and 80.
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // Heights cycle from 0.2 to 0.9 over 8 frames, with each bar 3 frames ahead of the
            // last. Frame 0 gives 0.2, 0.5 and 0.8.
            float level = isPlaying ? ((frame + i * 3) % 8 + 2) / 10f : 0.3f;
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), mPaint);
        }
        if (isPlaying) {
            frame++;
            postInvalidateDelayed(100);
        }
    }
}
