/*
 * Stand-in for ExpansionPanel (com.github.florent37:expansionpanel): a container whose content can
 * be shown or folded away to zero height, with listeners told of each change. Written from the
 * app's callers only.
 */
package com.github.florent37.expansionpanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts collapsed. Children keep their own size and visibility; only this layout's height goes
 * from 0 (collapsed) to the height of its content (expanded).
 */
public class ExpansionLayout extends FrameLayout {

    public interface Listener {
        void onExpansionChanged(ExpansionLayout layout, boolean expanded);
    }

    private static final long ANIMATION_DURATION = 300;

    private final List<Listener> listeners = new ArrayList<>();
    private boolean expanded = false;
    /** Share of the content height shown: 0 collapsed, 1 expanded. */
    private float fraction = 0f;
    private ValueAnimator animator;

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** The app always animates (true). */
    public void expand(boolean animated) {
        setExpanded(true);
    }

    /** The app always animates (true). */
    public void collapse(boolean animated) {
        setExpanded(false);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** The library's header: a sibling with android:labelFor this layout folds it open and shut on a tap. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View header = parent.getChildAt(i);
            if (getId() != NO_ID && header.getLabelFor() == getId()) {
                header.setOnClickListener(v -> setExpanded(!expanded));
            }
        }
    }

    private void setExpanded(boolean expand) {
        if (expanded == expand) {
            return;
        }
        expanded = expand;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(fraction, expand ? 1f : 0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
        for (Listener listener : listeners) {
            listener.onExpansionChanged(this, expanded);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured at its natural height, then only a share of it is taken. The
        // rest is clipped, as children are drawn inside this layout's bounds.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }
}
