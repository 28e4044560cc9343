package com.evrenia.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrenia.R;

/**
 * View that fills a circle in the current color, sized from its measured width until
 * animateRadius sets a radius.
 */
public class Circle extends View {
    int color;
    Paint mPaint;
    int w, h;
    float radius;
    AnimatorSet animSet;

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Circle);
        // If the color attribute is absent, the field's default of 0 is kept.
        color = ta.getColor(R.styleable.Circle_circleColor, color);
        ta.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public Circle(Context context, AttributeSet attrs, int color) {
        super(context, attrs);
        this.color = color;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(color);
        // Width alone sets the centre, and the radius until animateRadius sets one, so the circle
        // sits at the top-left and ignores the height. For example, width 100 draws at (50, 50)
        // with radius 50.
        canvas.drawCircle(w / 2, w / 2, radius > 0 ? radius : w / 2, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever the measure mode is.
        w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCurrentRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Pulses the radius from norm up to a peak and then settles at mid. Example: norm 10, mid 20,
     * max 40, smax 50 clamps to 40, animates 10→40 over 50 ms, then 40→20 over 600 ms.
     */
    public void animateRadius(float smax, float max, float norm, float mid) {
        // A peak at or below the resting radius gives no pulse.
        if (smax <= norm) {
            return;
        }
        if (smax > max) {
            smax = max;
        } else if (smax < mid) {
            smax = mid;
        }
        // After clamping this can hold only when mid equals norm.
        if (smax == norm) {
            return;
        }
        if (animSet != null && animSet.isRunning()) {
            animSet.cancel();
        }
        animSet = new AnimatorSet();
        // ObjectAnimator sets the property through a setter for the name CurrentRadius.
        animSet.playSequentially(ObjectAnimator.ofFloat(this, "CurrentRadius", norm, smax).setDuration(50), ObjectAnimator.ofFloat(this, "CurrentRadius", smax, mid).setDuration(600));
        animSet.start();
    }
}
