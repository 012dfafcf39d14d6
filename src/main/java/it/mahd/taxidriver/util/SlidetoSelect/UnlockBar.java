/*
 * Builds its label and thumb in code in the constructor, then moves the thumb with translationX
 * from onTouchEvent. A gesture is taken only when it starts on the thumb. touchOffset, set on
 * touch down, carries the grab point through the later move events. The release compares the
 * travelled distance with UNLOCK_FRACTION of the track, then either resets and calls the listener
 * or animates back.
 */
package it.mahd.taxidriver.util.SlidetoSelect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import it.mahd.taxidriver.R;

/**
 * Slide-to-confirm bar: a label over a rounded track and a thumb the user drags to the right end.
 * Releasing the thumb near the end calls OnUnlockListener.onUnlock() and puts the thumb back;
 * releasing it earlier lets it slide back.
 */
public class UnlockBar extends FrameLayout {

    public interface OnUnlockListener {
        void onUnlock();
    }

    /** Share of the track the thumb must cover for a release to count. */
    private static final float UNLOCK_FRACTION = 0.9f;
    private static final int THUMB_SIZE_DP = 56;

    private final TextView label;
    private final ImageView thumb;
    private OnUnlockListener onUnlockListener;
    /** Distance from the finger to the thumb's travelled offset, taken on touch down. */
    private float touchOffset;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        int thumbSize = (int) (THUMB_SIZE_DP * dp);

        // A background set in the layout XML is kept; the rounded track is made only when there is
        // none.
        if (getBackground() == null) {
            GradientDrawable track = new GradientDrawable();
            track.setColor(0xFF424242);
            track.setCornerRadius(thumbSize / 2f);
            setBackground(track);
        }

        label = new TextView(context);
        label.setText(R.string.unlock_instructions);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setGravity(Gravity.CENTER);
        label.setMinHeight(thumbSize);
        // The left padding of one thumb width keeps the text clear of the thumb at rest.
        label.setPadding(thumbSize, 0, thumbSize / 2, 0);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        GradientDrawable knob = new GradientDrawable();
        knob.setShape(GradientDrawable.OVAL);
        knob.setColor(0xFF43A047);
        thumb = new ImageView(context);
        thumb.setImageResource(android.R.drawable.ic_media_ff);
        thumb.setScaleType(ImageView.ScaleType.CENTER);
        thumb.setBackground(knob);
        // The thumb is added after the label, so it draws on top of it.
        addView(thumb, new LayoutParams(thumbSize, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    public String getTextLabel() {
        return label.getText().toString();
    }

    public void setTextLabel(String text) {
        label.setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Travel is the inner width left after the thumb: width 376, padding 10 each side and
        // thumb 56 give 300.
        float travel = getWidth() - getPaddingLeft() - getPaddingRight() - thumb.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float left = thumb.getLeft() + thumb.getTranslationX();
                // Returning false for a touch off the thumb, or when there is no room to slide,
                // means this view gets no later events of that gesture.
                if (travel <= 0 || event.getX() < left || event.getX() > left + thumb.getWidth()) {
                    return false;
                }
                // Stops a running slide-back so it does not fight the new drag.
                thumb.animate().cancel();
                label.animate().cancel();
                // Keeps the grab point: a finger at x 30 on a thumb at translation 0 gives offset
                // 30, and moving to 130 puts the thumb at 100.
                touchOffset = event.getX() - thumb.getTranslationX();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = Math.max(0, Math.min(travel, event.getX() - touchOffset));
                thumb.setTranslationX(x);
                // The label fades as the thumb advances: 150 of 300 gives alpha 0.5.
                label.setAlpha(1 - x / travel);
                return true;
            case MotionEvent.ACTION_UP:
                // With travel 300, a release at 270 or beyond counts.
                if (thumb.getTranslationX() >= travel * UNLOCK_FRACTION) {
                    // The thumb and label are reset before the listener runs.
                    thumb.setTranslationX(0);
                    label.setAlpha(1);
                    if (onUnlockListener != null) {
                        onUnlockListener.onUnlock();
                    }
                } else {
                    slideBack();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never unlocks.
                slideBack();
                return true;
            default:
                // Other actions, such as a second finger, are not handled.
                return false;
        }
    }

    private void slideBack() {
        thumb.animate().translationX(0).setDuration(200);
        label.animate().alpha(1).setDuration(200);
    }
}
