/*
 * Builds a tag label in code. A GradientDrawable with a rounded, bordered fill becomes the
 * background, and the text is set to one centred line at 13 sp with fixed padding. The nested
 * interface is the callback TagContainerLayout calls on tap and long press.
 */
package it.mahd.taxidriver.util.widget.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One tag of a TagContainerLayout: a single-line label in a rounded, bordered box.
 */
public class TagView extends AppCompatTextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text, int backgroundColor, int borderColor, int textColor) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        // The border is 1 dp rounded to whole pixels; at density 2.625 that is 3 px.
        background.setStroke(Math.round(dp), borderColor);
        background.setCornerRadius(12 * dp);
        setBackground(background);
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        // 10 dp at the sides and 4 dp above and below, each rounded to whole pixels.
        setPadding(Math.round(10 * dp), Math.round(4 * dp), Math.round(10 * dp), Math.round(4 * dp));
        setText(text);
    }
}
