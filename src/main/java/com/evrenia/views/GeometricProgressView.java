package com.evrenia.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.evrenia.R;

/**
 * Indeterminate progress: a hexagon cut into six figures that light up one after another around
 * the centre. The figures are triangles on one turn and kites on the next. It animates only
 * while it is attached and shown.
 */
public class GeometricProgressView extends View {

    private static final int SIDES = 6;
    private static final long TURN_DURATION = 1200;
    private static final int MIN_ALPHA = 60;
    /**
     * Each figure is shrunk towards its own centre so a thin gap separates neighbours.
     */
    private static final float FIGURE_SCALE = 0.88f;

    private final Figure[] mFigures = new Figure[SIDES];
    private TYPE mType = TYPE.TRIANGLE;
    private int mColor;
    private ValueAnimator mAnimator;
    private boolean mAttached;

    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildFigures();
    }

    /**
     * Builds the six figures of the current type inside the padded square at the view's centre.
     */
    private void buildFigures() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        PointF centre = new PointF(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f);
        PointF[] corners = new PointF[SIDES];
        for (int i = 0; i < SIDES; i++) {
            double angle = Math.toRadians(-90 + i * 360.0 / SIDES);
            corners[i] = new PointF(centre.x + radius * (float) Math.cos(angle),
                    centre.y + radius * (float) Math.sin(angle));
        }
        for (int i = 0; i < SIDES; i++) {
            PointF corner = corners[i];
            PointF next = corners[(i + 1) % SIDES];
            PointF[] points;
            if (mType == TYPE.TRIANGLE) {
                // The slice between two neighbouring corners.
                points = new PointF[]{centre, corner, next};
            } else {
                // The kite around one corner, reaching halfway to both neighbours.
                PointF previous = corners[(i + SIDES - 1) % SIDES];
                points = new PointF[]{centre, middle(previous, corner), corner, middle(corner, next)};
            }
            mFigures[i] = new Figure(shrunkPath(points), mColor, MIN_ALPHA);
        }
    }

    private static PointF middle(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f);
    }

    private static Path shrunkPath(PointF[] points) {
        float cx = 0, cy = 0;
        for (PointF p : points) {
            cx += p.x;
            cy += p.y;
        }
        cx /= points.length;
        cy /= points.length;
        Path path = new Path();
        for (int i = 0; i < points.length; i++) {
            float x = cx + (points[i].x - cx) * FIGURE_SCALE;
            float y = cy + (points[i].y - cy) * FIGURE_SCALE;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The animated value stays null until the animator first runs.
        Object value = mAnimator != null ? mAnimator.getAnimatedValue() : null;
        float progress = value instanceof Float ? (Float) value : 0f;
        // The lit figure goes round once per turn; the ones behind it fade out.
        float head = progress * SIDES;
        for (int i = 0; i < SIDES; i++) {
            if (mFigures[i] == null) {
                return;
            }
            float behind = (head - i + SIDES) % SIDES;
            int alpha = (int) (255 - behind * (255 - MIN_ALPHA) / SIDES);
            mFigures[i].setAlpha(alpha);
            mFigures[i].draw(canvas);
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
                mAnimator.setDuration(TURN_DURATION);
                mAnimator.setInterpolator(new LinearInterpolator());
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        invalidate();
                    }
                });
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // TYPE.values() yields TRIANGLE, then KITE.
                        TYPE[] types = TYPE.values();
                        mType = types[(mType.ordinal() + 1) % types.length];
                        buildFigures();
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
