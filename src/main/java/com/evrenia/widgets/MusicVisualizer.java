package com.evrenia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evrenia.R;

/**
 * "Now playing" marker: three bars bouncing at different speeds. Each frame asks for the next one
 * while the view is shown, so it animates only then.
 */
public class MusicVisualizer extends View {

    private static final int BARS = 3;
    private static final long CYCLE_DURATION = 1000;
    /**
     * Bounces of each bar per cycle, so the bars never move in step.
     */
    private static final int[] BOUNCES = {2, 3, 1};

    private final Paint mPaint = new Paint();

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
        float progress = (SystemClock.uptimeMillis() % CYCLE_DURATION) / (float) CYCLE_DURATION;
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
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
