/*
 * Draws a horizontal scale with a sliding handle and maps the handle's x position to an integer
 * progress from 760 to 1080, with the track width split into 320 units. Touch moves the handle and
 * reports the progress to a listener, while setProgress moves it from code, either at once or
 * through a 300 ms animation. canChange is cleared during a drag and set again when the finger
 * lifts, so setProgress is ignored while the user drags. Both bitmaps are scaled on size change,
 * recycled on detach and decoded again on reattach.
 */
package com.ralsalix.jbsmartcar.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ralsalix.jbsmartcar.R;

/**
 * 自定义的调频SeekBar（760-1080）
 */

public class MyCustomSeekBar extends View {
    private Paint mPaint;
    private Bitmap ruleBitMap, pointBitmap;//刻度和滑动点
    /**
     * pointWidth is half the handle width, sliderWidth is the track length between the two
     * half-handle margins, and percentageValue is the number of pixels per progress unit.
     */
    private float pointWidth, sliderWidth, percentageValue;
    /**
     * Handle centre in view pixels, from pointWidth at 760 to width minus pointWidth at 1080.
     */
    private float touchX;
    private int currentProgress = 760;//当前值
    private OnSeekBarProgressChange mOnSeekBarProgressChange;
    private BarAnimation animation;
    private int animationValue, startValue;
    private boolean  canChange =true;
    private final int animationTime = 300;

    public boolean getCanChange() {
        return canChange;
    }

    public MyCustomSeekBar(Context context) {
        this(context, null);
        init();
    }

    public MyCustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyCustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);//填充
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        pointBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.slider_handle);
        ruleBitMap = BitmapFactory.decodeResource(
                getResources(), R.drawable.slider_scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec),
                measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        if (width != 0 && height != 0) {
            Bitmap oldPoint = pointBitmap, oldRule = ruleBitMap;
            // With width 1000 the handle is 80 px wide and 70% of the height tall, pointWidth is
            // 40, the track is 920 px and percentageValue is 2.875.
            pointBitmap = Bitmap.createScaledBitmap(oldPoint,
                    (int) (getWidth() * 0.08), (int) (height * 0.7f), true);
            pointWidth = getWidth() * 0.08f / 2;
            sliderWidth = width - pointWidth * 2;
            ruleBitMap = Bitmap.createScaledBitmap(oldRule, (int) (sliderWidth),
                    (int) (height * 0.6f), true);
            percentageValue = sliderWidth / 320.0f;
            // The handle is placed from the progress at this width, so a value set before layout
            // or restored from another width shows where it belongs; 760 is the left end.
            touchX = handleX(currentProgress);
            // createScaledBitmap hands back its source when no scaling is needed, so recycling in
            // that case would free the bitmap that is about to be drawn.
            if (pointBitmap.equals(oldPoint)) return;
            oldPoint.recycle();
            oldRule.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The scale starts at 40% of the height and, being 60% tall, reaches the bottom; the
        // handle is drawn left by pointWidth so that touchX is its centre.
        canvas.drawBitmap(ruleBitMap, pointWidth, getHeight() * 0.4f, mPaint);
        canvas.drawBitmap(pointBitmap, touchX - pointWidth, 0, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX2 = event.getX();
        if (touchX2 > pointWidth && touchX2 < getWidth() - pointWidth) {
            touchX = touchX2;
            // At width 1000 a touch at x 500 gives (500 - 40) / 2.875 + 760 = 920; positions on or
            // past a margin clamp to 760 or 1080.
            currentProgress = (int) ((touchX2 - pointWidth) / percentageValue + 760);
        } else if (touchX2 <= pointWidth) {
            currentProgress = 760;
            touchX = pointWidth;
        } else if (touchX2 >= getWidth() - pointWidth) {
            touchX = getWidth() - pointWidth;
            currentProgress = 1080;
        }
        // A listener must be set before the first touch, since every event calls it: up or cancel
        // ends the drag and reports the final value, and any other action reports a live value and
        // blocks setProgress.
        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            canChange = true;
            mOnSeekBarProgressChange.onTouchUpChange(currentProgress);
        } else {
            canChange = false;
            mOnSeekBarProgressChange.onProgressChange(currentProgress);
        }
        postInvalidate();
        return true;
    }

    /**
     * @param value     The target progress
     * @param animation With animation or not
     */
    public void setProgress(int value, boolean animation) {
        // Values outside 760 to 1080, calls made during a drag and the current value are ignored.
        if (canChange && value >= 760 && value <= 1080) {
            if (value == currentProgress) return;
            if (animation) {
                animationValue = value - currentProgress;
                startValue = currentProgress;
                // currentProgress takes the target at once, so the animation only moves the drawn
                // handle from startValue to the target over 300 ms.
                currentProgress = value;
                if (this.animation == null) {
                    this.animation = new BarAnimation();
                    this.animation.setDuration(animationTime);
                }
                startAnimation(this.animation);
            } else {
                currentProgress = value;
                touchX = handleX(value);
                postInvalidate();
            }
        }
    }
    /**
     * Where the handle centre stands for a progress: 760 at the track's left end.
     */
    private float handleX(float progress) {
        // At width 1000, progress 920 gives 160 * 2.875 + 40 = 500.
        return (progress - 760) * percentageValue + pointWidth;
    }

    /**
     * The monitor of value when seekBar's value changes
     */
    public void setOnSeekBarProgressChange(OnSeekBarProgressChange onSeekBarProgressChange) {
        mOnSeekBarProgressChange = onSeekBarProgressChange;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching recycles both bitmaps, so a bar attached again decodes them anew and scales
        // them to its size.
        if (pointBitmap == null) {
            init();
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The fields are nulled after recycling so onAttachedToWindow can tell that the bitmaps
        // need decoding again.
        if (ruleBitMap != null) {
            ruleBitMap.recycle();
            ruleBitMap = null;
        }
        if (pointBitmap != null) {
            pointBitmap.recycle();
            pointBitmap = null;
        }
    }

    public interface OnSeekBarProgressChange {
        /**
         * Called for each move during a drag.
         */
        void onProgressChange(int progress);
        /**
         * Called once when the touch ends or is cancelled, with the final value.
         */
        void onTouchUpChange(int progress);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable parcelable = super.onSaveInstanceState();
        // The state is a Bundle keyed by these names, and onRestoreInstanceState casts its input
        // back to Bundle, so both methods must change together.
        bundle.putFloat("touchX", touchX);
        bundle.putInt("currentProgress", currentProgress);
        bundle.putParcelable("super_data", parcelable);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        touchX = bundle.getFloat("touchX");
        currentProgress = bundle.getInt("currentProgress");
        state = bundle.getParcelable("super_data");
        super.onRestoreInstanceState(state);
    }

    private class BarAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime runs from 0 to 1, so from 800 to 1000 the half-way frame places the
            // handle at progress 900.
            float nextProgress = startValue + animationValue * interpolatedTime;
            touchX = handleX(nextProgress);
            postInvalidate();
        }
    }
}
