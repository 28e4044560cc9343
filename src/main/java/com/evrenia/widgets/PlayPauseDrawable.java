/*
 * Draws a play or pause symbol into one Path that is rebuilt on each draw from the current bounds,
 * with mPause choosing the shape. mPause changes only in onStateChange, which the framework calls
 * because isStateful returns true, and a change redraws through invalidateSelf. setAlpha and
 * setColorFilter act on the one shared Paint.
 */
package com.evrenia.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * White play symbol (a triangle pointing right) filling the middle of its bounds; while its state
 * is activated (the host view's setActivated(true)) it shows the pause symbol (two bars).
 */
public class PlayPauseDrawable extends Drawable {

    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    /**
     * False shows play; set only from the activated state.
     */
    private boolean mPause;

    public PlayPauseDrawable() {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The symbol takes the centred square of half the smaller side.
        float size = Math.min(bounds.width(), bounds.height()) / 2f;
        // Example: bounds 0,0,100,60 give size 30, so the square spans x 35 to 65 and y 15 to 45.
        float left = bounds.exactCenterX() - size / 2f;
        float top = bounds.exactCenterY() - size / 2f;
        mPath.reset();
        if (mPause) {
            // Each bar is a third of the square, leaving a third between them; size 30 gives bars
            // from left to left + 10 and from left + 20 to left + 30.
            float bar = size / 3f;
            mPath.addRect(left, top, left + bar, top + size, Path.Direction.CW);
            mPath.addRect(left + size - bar, top, left + size, top + size, Path.Direction.CW);
        } else {
            // Flat side on the left, tip at the middle of the right edge.
            mPath.moveTo(left, top);
            mPath.lineTo(left + size, top + size / 2f);
            mPath.lineTo(left, top + size);
            mPath.close();
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the host pass its state changes on to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Starts false so a state array without state_activated switches back to play.
        boolean pause = false;
        for (int s : state) {
            if (s == android.R.attr.state_activated) {
                pause = true;
            }
        }
        // Returning false for an unchanged state tells the caller nothing needs redrawing.
        if (pause == mPause) {
            return false;
        }
        mPause = pause;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the symbol covers only part of its bounds and the rest stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
