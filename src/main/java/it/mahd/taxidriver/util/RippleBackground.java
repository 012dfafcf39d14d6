/*
 * Draws a looping ring animation behind the layout's children. startRippleAnimation creates one
 * ValueAnimator whose 0-to-1 value goes into progress and asks for a redraw, and onDraw turns that
 * progress into ring sizes and opacities. Leaving the window cancels the animator.
 */
package it.mahd.taxidriver.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that, once started, draws rings growing from its centre and fading out behind
 * its children, until it leaves the window.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 4;
    private static final int DURATION_MS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default, so without this the rings would never be drawn.
        setWillNotDraw(false);
        paint.setColor(0xFF0099CC);
    }

    public void startRippleAnimation() {
        // A second start is ignored, so only one animator drives progress.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // progress is the state shared with onDraw, and invalidate() schedules the onDraw
                // that uses it.
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-size keeps the largest ring inside the view.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // The rings are evenly spaced in time, so one starts every DURATION_MS / RIPPLE_COUNT.
            float fraction = (progress + (float) i / RIPPLE_COUNT) % 1f;
            // Rings fade as they grow: fraction 0.25 gives alpha 96, and near the edge alpha nears
            // 0. With progress 0.9, ring 1 has fraction (0.9 + 0.25) % 1 = 0.15.
            paint.setAlpha((int) (128 * (1 - fraction)));
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // Clearing the animator makes onDraw draw nothing and lets startRippleAnimation build
            // a new one after the view is attached again.
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
