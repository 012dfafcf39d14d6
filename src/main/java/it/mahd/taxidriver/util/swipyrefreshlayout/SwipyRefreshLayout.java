package it.mahd.taxidriver.util.swipyrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that refreshes from both edges: pulling down at the top works as in
 * SwipeRefreshLayout, and pushing up by 64dp past the end of the content, once it cannot scroll
 * further, refreshes from the bottom. The listener is told which edge was pulled.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private static final int BOTTOM_PULL_DP = 64;

    /** The spinner SwipeRefreshLayout adds as its first child; the content is the other child. */
    private final View progressView;
    private final float bottomPullDistance;
    private OnRefreshListener onRefreshListener;
    /** Where the finger was when the content reached its end, or NaN while it can still scroll. */
    private float bottomStartY = Float.NaN;
    private boolean bottomArmed;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressView = getChildAt(0);
        bottomPullDistance = BOTTOM_PULL_DP * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        onRefreshListener = listener;
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                bottomStartY = Float.NaN;
                bottomArmed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getContent();
                if (!isEnabled() || isRefreshing() || content == null || content.canScrollVertically(1)) {
                    bottomStartY = Float.NaN;
                    bottomArmed = false;
                } else {
                    if (Float.isNaN(bottomStartY)) {
                        bottomStartY = ev.getY();
                    }
                    bottomArmed = bottomStartY - ev.getY() > bottomPullDistance;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (bottomArmed && onRefreshListener != null) {
                    setRefreshing(true);
                    onRefreshListener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
                }
                bottomArmed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                bottomArmed = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != progressView) {
                return getChildAt(i);
            }
        }
        return null;
    }
}
