/*
 * Draws a square dial whose pointer rotation maps to an FM value from 760 to 1080, with one full
 * turn spanning 320 units, and prints that value in tenths along with MHz and a voltage read-out.
 * Dragging around the centre adds each change of touch angle to rotateAngle, derives the value and
 * reports it to a listener; setValue sets value and voltage from code, at once or with a 300 ms
 * animation. canChange is false during a drag, which makes setValue ignore calls until the finger
 * lifts. The two images are scaled to the square on size change, recycled on detach and decoded
 * again on reattach.
 */
package com.ralsalix.jbsmartcar.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ralsalix.jbsmartcar.R;

public class WheelFMView extends View {
    private Paint bgPaint, textPaint, mhzPaint, vPaint;
    private float centerX, centerY, densityValue;
    private Bitmap bgImage, pointImage;
    private Matrix mMatrix = new Matrix();
    /**
     * currentAngle is the touch angle at the last event; rotateAngle is the pointer's turn in
     * radians, with 0 standing for 760.
     */
    private double currentAngle, rotateAngle;
    private onValueChangeListener listener;
    private int currentFM = 760;
    private double twoPI = Math.PI * 2;
    /**
     * Voltage in tenths: 121 is drawn as 12.1V.
     */
    private int currentV = 121;
    private BarAnimation animation;
    private int animationValue, startValue;
    private final int animationTime = 300;
    private boolean canChange = true;

    public WheelFMView(Context context) {
        super(context);
        init(context);
    }

    public WheelFMView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelFMView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        densityValue = this.getContext().getResources().getDisplayMetrics().density;
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setFilterBitmap(true);
        bgPaint.setDither(true);
        decodeImages();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "kimberley.ttf");
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(densityValue * 35.0f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.main_black));
        mhzPaint = new Paint();
        mhzPaint.setAntiAlias(true);
        mhzPaint.setTextSize(densityValue * 15.0f);
        mhzPaint.setTextAlign(Paint.Align.CENTER);
        mhzPaint.setColor(getResources().getColor(R.color.inactive_color));
        mhzPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "avenir_next.ttf"));//typeface
        vPaint = new Paint();
        vPaint.setTypeface(typeface);
        vPaint.setAntiAlias(true);
        vPaint.setTextSize(densityValue * 11.0f);
        vPaint.setTextAlign(Paint.Align.CENTER);
        vPaint.setColor(Color.parseColor("#6FCBDC"));
    }

    private void decodeImages() {
        pointImage = BitmapFactory.decodeResource(getResources(), R.drawable.fm_compass_pointer);
        bgImage = BitmapFactory.decodeResource(getResources(), R.drawable.fm_compass);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Both sides take the smaller measured size so the dial is square.
        int size = Math.min(measureWidth, measureHeight);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int realSize = Math.min(w, h);
        centerX = realSize / 2.0f;
        centerY = realSize / 2.0f;
        Bitmap oldBG = bgImage, oldPoint = pointImage;
        // Both images fill the whole square, so the pointer turns about the same centre as the
        // dial.
        bgImage = Bitmap.createScaledBitmap(bgImage, realSize, realSize, true);
        pointImage = Bitmap.createScaledBitmap(pointImage, realSize, realSize, true);
        // createScaledBitmap returns its source when the size already matches, and recycling it
        // then would free the images in use.
        if (bgImage.equals(oldBG)) return;
        oldBG.recycle();
        oldPoint.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMatrix.reset();
        mMatrix.setTranslate(centerX, centerY);
        // The pivot uses centerX for both axes, which equals centerY as the view is square.
        mMatrix.setRotate((float) Math.toDegrees(rotateAngle), centerX, centerX);
        canvas.drawBitmap(bgImage, 0, 0, bgPaint);
        canvas.drawBitmap(pointImage, mMatrix, bgPaint);
        // Value 1015 shows as 101.5; the text offsets scale with screen density so the layout
        // keeps its proportions.
        canvas.drawText(String.format("%.1f", currentFM / 10.0f), centerX, centerY + 17 * densityValue, textPaint);
        canvas.drawText("MHz", centerX, centerY - 20 * densityValue, mhzPaint);
        canvas.drawText(String.format("%.1f", currentV / 10.0f) + "V",
                centerX, centerY + 37 * densityValue, vPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float coordinateX = event.getX() - centerX, coordinateY = event.getY() - centerY;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press only records the starting angle; no value changes until the finger moves.
            currentAngle = (float) Math.atan2(coordinateY, coordinateX);
        } else {
            double nextAngle = (float) Math.atan2(coordinateY, coordinateX);
            // atan2 gives radians around the centre, so each move adds the swept angle to the
            // pointer's turn.
            rotateAngle += nextAngle - currentAngle;
            // A negative turn is read after adding 2π, so -π/2 gives 760 + 240 = 1000, and a turn
            // below -2π counts back from 1080; rotateAngle itself stays negative.
            if (rotateAngle <= 0f) {
                float wrappedAngle = (float) (rotateAngle + twoPI);
                if (wrappedAngle < 0) {
                    currentFM = (1080 + (int) (wrappedAngle / twoPI * 320));
                } else {
                    currentFM = (760 + (int) (wrappedAngle / twoPI * 320));
                }
            } else if (rotateAngle > twoPI) {
                // Past one full turn, 2π is subtracted once; a turn of π gives 760 + 160 = 920.
                rotateAngle -= twoPI;
                currentFM = (760 + (int) (rotateAngle / twoPI * 320));
            } else {
                currentFM = (760 + (int) (rotateAngle / twoPI * 320));
            }
            postInvalidate();
            currentAngle = nextAngle;
            // A listener must be set before the first move: up or cancel reports the final value
            // and lets setValue act again, while other actions report live values and block it.
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP) {
                canChange = true;
                listener.onTouchUpChange(currentFM);
            } else {
                canChange = false;
                listener.onValueChange(currentFM);
            }
        }
        return true;
    }

    public boolean getCanChange() {
        return canChange;
    }

    public void setValue(int value, int vValue, boolean animation) {
        if (canChange && value >= 760 && value <= 1080) {
            // Calls made during a drag or outside 760 to 1080 are ignored, and so are calls that
            // change neither value nor voltage; the voltage is stored before either path runs.
            if (value == currentFM && currentV == vValue) return;
            currentV = vValue;
            if (animation) {
                animationValue = value - currentFM;
                startValue = currentFM;
                // The value takes the target at once; the animation only turns the pointer from
                // startValue over 300 ms.
                this.currentFM = value;
                if (this.animation == null) {
                    this.animation = new BarAnimation();
                    this.animation.setDuration(animationTime);
                }
                startAnimation(this.animation);
            } else {
                this.currentFM = value;
                // Value 920 gives π, and 1080 gives 2π, the same pointer position as 760.
                rotateAngle = (float) ((value - 760) / 320f * twoPI);
                postInvalidate();
            }
        }
    }

    public void setOnValueChangeListener(onValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * onValueChange fires for each move during a drag, and onTouchUpChange fires once when the
     * drag ends.
     */
    public interface onValueChangeListener {
        void onValueChange(int value);

        void onTouchUpChange(int value);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching recycles both images, so a view attached again decodes them anew and scales
        // them to its size.
        if (bgImage == null) {
            decodeImages();
            // Rescales only once the view is laid out, since scaling to a zero size fails.
            if (getWidth() != 0) onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The fields are nulled after recycling so onAttachedToWindow knows to decode again.
        if (bgImage != null) {
            bgImage.recycle();
            bgImage = null;
        }
        if (pointImage != null) {
            pointImage.recycle();
            pointImage = null;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable parcelable = super.onSaveInstanceState();
        // Angle and value are saved in a Bundle under these keys together with the parent state;
        // onRestoreInstanceState casts back to Bundle and reads the same keys.
        bundle.putDouble("rotateAngle", rotateAngle);
        bundle.putInt("currentFM", currentFM);
        bundle.putParcelable("super_data", parcelable);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        rotateAngle = bundle.getDouble("rotateAngle");
        currentFM = bundle.getInt("currentFM");
        state = bundle.getParcelable("super_data");
        super.onRestoreInstanceState(state);
    }

    private class BarAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float nextProgress = startValue + animationValue * interpolatedTime;
            // The angle follows the value being interpolated: from 800 to 1000 the half-way frame
            // uses 900, which is 0.875π.
            rotateAngle = ((float) ((nextProgress - 760) / 320.0f * twoPI));
            postInvalidate();
        }
    }
}
