/*
 * Pairs a path with an anti-aliased fill paint, so a shape can be drawn in a chosen colour and
 * alpha that can both change later.
 */
package com.evrenia.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Figure {
    private Path mPath;
    private Paint mPaint;

    Figure(Path mPath, int color, int alpha) {
        this.mPath = mPath;
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setColor(color);
        // Alpha is set after the colour because setColor replaces the paint's alpha with the
        // colour's own alpha byte.
        this.mPaint.setAlpha(alpha);
        this.mPaint.setStrokeWidth(0.0f);
    }

    void setColor(int color) {
        this.mPaint.setColor(color);
    }

    /**
     * Call after setColor, which overwrites any alpha set here.
     */
    void setAlpha(int alpha) {
        this.mPaint.setAlpha(alpha);
    }

    void draw(Canvas canvas) {
        canvas.drawPath(this.mPath, this.mPaint);
    }
}
