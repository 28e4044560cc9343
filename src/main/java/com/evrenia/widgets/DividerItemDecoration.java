/*
 * Reserves a strip of mThickness pixels after each item through getItemOffsets, then paints that
 * strip in onDraw, which RecyclerView calls before drawing the children, so the line shows in the
 * gap between them. Both methods pick the side from mOrientation, so the painted strip lands where
 * the space was reserved.
 */
package com.evrenia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin grey line between the rows of a RecyclerView: below each row of a vertical list (1), right
 * of each item of a horizontal one (0). None after the last item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Any orientation value other than 1 is laid out and drawn as horizontal.
     */
    private static final int VERTICAL = 1;

    private final int mOrientation;
    private final int mThickness;
    private final Paint mPaint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // 1dp, at least one pixel.
        mThickness = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        // Black at alpha 31 of 255, roughly 12% opaque, so the line only slightly darkens what
        // lies behind it.
        mPaint.setColor(Color.argb(31, 0, 0, 0));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            // Only the bottom edge grows, so the divider sits in the gap after the row, not before
            // it.
            outRect.set(0, 0, 0, mThickness);
        } else {
            outRect.set(0, 0, mThickness, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        // Stops one short of the child count, so the last attached child gets no line; the space
        // reserved after it stays empty.
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL) {
                // Margin and translation are added so the line follows a row that has a bottom
                // margin or is moving. Example: bottom 300, bottomMargin 8, translationY 4.4 give
                // top 312.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mThickness, mPaint);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                canvas.drawRect(left, parent.getPaddingTop(), left + mThickness,
                        parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
