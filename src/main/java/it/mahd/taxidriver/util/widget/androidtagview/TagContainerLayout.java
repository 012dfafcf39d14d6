/*
 * Arranges children into wrapped rows. onMeasure measures each child, then runs placeChildren in
 * sizing-only mode to get the total height and the widest row. onLayout runs placeChildren again
 * with the final width to position the children. Both passes use the same spacing rule, and
 * widestRow carries the widest row from the first pass back to onMeasure. addTag builds a TagView
 * in the colours set at that moment and wires its clicks to the listener, which is called only
 * while tags are marked clickable.
 */
package it.mahd.taxidriver.util.widget.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup that lays its children out in rows, wrapping to a new row when one is full, with each
 * row placed by the gravity (left, centre or right). addTag adds a TagView in the tag colours;
 * any other view can be added with addView.
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * Rounded to whole pixels and used both between tags in a row and between rows.
     */
    private final int spacing;
    /**
     * Only the horizontal part of this value is read, in placeChildren.
     */
    private int gravity = Gravity.LEFT;
    private int tagBackgroundColor = 0xFFF5F5F5;
    private int tagBorderColor = 0xFF9E9E9E;
    private int tagTextColor = 0xFF424242;
    private boolean isTagViewClickable;
    private TagView.OnTagClickListener onTagClickListener;
    /** Widest row found by the last placeChildren pass. */
    private int widestRow;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * The colour theme. This layout has only the custom one (-1): tags take the colours given to
     * the setters.
     */
    public void setTheme(int theme) {
    }

    /** Colours apply to the tags added afterwards. */
    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void setIsTagViewClickable(boolean clickable) {
        isTagViewClickable = clickable;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        // A new gravity changes only where rows start, so it needs a fresh layout pass.
        requestLayout();
    }

    public void addTag(final String text) {
        // Colours are read now, so later colour setters leave tags that already exist unchanged.
        TagView tagView = new TagView(getContext(), text, tagBackgroundColor, tagBorderColor, tagTextColor);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTagViewClickable && onTagClickListener != null) {
                    // The position is looked up at click time, so it reflects tags added or
                    // removed since this one was added.
                    onTagClickListener.onTagClick(indexOfChild(v), text);
                }
            }
        });
        tagView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isTagViewClickable && onTagClickListener != null) {
                    onTagClickListener.onTagLongClick(indexOfChild(v), text);
                    // Returning true marks the long press as handled; when tags are not clickable,
                    // false leaves it unhandled.
                    return true;
                }
                return false;
            }
        });
        addView(tagView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Children are measured at most as wide as the whole spec width, with padding not
        // subtracted, and with unbounded height. An UNSPECIFIED width spec is passed through
        // unchanged.
        measureChildren(widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                        : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // With no width limit, available is Integer.MAX_VALUE and every visible child fits on one
        // row.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = placeChildren(available, false) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps an EXACTLY spec size and caps the wanted width at an AT_MOST size.
        int width = widestRow + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the same width measure passed after padding, so rows break as they did when
        // measuring at that width.
        placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Breaks the visible children into rows no wider than available, lays them out when asked,
     * and returns the height of all rows.
     */
    private int placeChildren(int available, boolean layout) {
        // Resolving to absolute gravity turns START and END into LEFT or RIGHT for the layout
        // direction, so the RIGHT and centre checks below also hold in right-to-left layouts.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int count = getChildCount();
        int y = 0;
        int start = 0;
        widestRow = 0;
        while (start < count) {
            int rowWidth = 0;
            int rowHeight = 0;
            int inRow = 0;
            int end = start;
            for (; end < count; end++) {
                View child = getChildAt(end);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                // Example: available 100, spacing 4, widths 40, 50 and 30. The row grows 40, then
                // 40+4+50=94, then 94+4+30=128, which exceeds 100 and starts a new row with 30.
                int width = inRow == 0 ? child.getMeasuredWidth() : rowWidth + spacing + child.getMeasuredWidth();
                // The first child of a row is always taken, even when wider than available, so
                // each row holds at least one child and the loop always moves forward.
                if (inRow > 0 && width > available) {
                    break;
                }
                rowWidth = width;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                inRow++;
            }
            // Only GONE children remained, so no empty row is counted and no spacing is added for
            // it.
            if (inRow == 0) {
                break;
            }
            // start is 0 only for the first row, so spacing goes between rows and not above the
            // first.
            if (start > 0) {
                y += spacing;
            }
            if (layout) {
                int x = getPaddingLeft();
                // Example: available 100 and a 94 px row: RIGHT shifts the row by 6 px, centre by
                // 3 px, and LEFT leaves it at the padding.
                if (horizontal == Gravity.RIGHT) {
                    x += available - rowWidth;
                } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
                    x += (available - rowWidth) / 2;
                }
                for (int i = start; i < end; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    // Each child is centred vertically within the height of the tallest child in
                    // its row.
                    int top = getPaddingTop() + y + (rowHeight - child.getMeasuredHeight()) / 2;
                    child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                    x += child.getMeasuredWidth() + spacing;
                }
            }
            // This is read by onMeasure right after the sizing pass.
            widestRow = Math.max(widestRow, rowWidth);
            y += rowHeight;
            start = end;
        }
        // The height of all rows plus the spacing between them; padding is added by the caller.
        return y;
    }
}
