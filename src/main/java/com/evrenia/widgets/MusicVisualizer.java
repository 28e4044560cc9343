package com.evrenia.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.evrenia.R;

/**
 * "Now playing" marker: three bars bouncing at different speeds. It animates only while it is
 * attached and shown.
 */
public class MusicVisualizer extends View {

    private static final int BARS = 3;
    private static final long CYCLE_DURATION = 1000;
    /**
     * Bounces of each bar per cycle, so the bars never move in step.
     */
    private static final int[] BOUNCES = {2, 3, 1};

    private final Paint mPaint = new Paint();
    private ValueAnimator mAnimator;
    private boolean mAttached;

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The animated value stays null until the animator first runs.
        Object value = mAnimator != null ? mAnimator.getAnimatedValue() : null;
        float progress = value instanceof Float ? (Float) value : 0f;
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - getPaddingTop();
        // Bars and gaps share the width: n bars, n - 1 gaps half a bar wide.
        float barWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (BARS + (BARS - 1) / 2f);
        for (int i = 0; i < BARS; i++) {
            double wave = Math.abs(Math.sin(Math.PI * (progress * BOUNCES[i] + i / (float) BARS)));
            float barHeight = height * (0.2f + 0.8f * (float) wave);
            float x = left + i * barWidth * 1.5f;
            canvas.drawRect(x, bottom - barHeight, x + barWidth, bottom, mPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        updateAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateAnimation();
    }

    /**
     * Runs the animation while the view is attached and shown, stops it otherwise. This is also
     * reached from View's constructor (visibility set from XML) before the fields exist.
     */
    private void updateAnimation() {
        if (mAttached && isShown() && getWindowVisibility() == VISIBLE) {
            if (mAnimator == null) {
                mAnimator = ValueAnimator.ofFloat(0f, 1f);
                mAnimator.setDuration(CYCLE_DURATION);
                mAnimator.setInterpolator(new LinearInterpolator());
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        invalidate();
                    }
                });
            }
            if (!mAnimator.isStarted()) {
                mAnimator.start();
            }
        } else if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
