/*
 * Draws a fixed number of character slots as short underlines and centres each typed character
 * above its own line. The constructor reads the slot count from android:maxLength and caps the
 * text at that count, so every character has a slot. onDraw then splits the width inside the
 * padding evenly among the slots.
 */
package it.mahd.taxidriver.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText for a short code, drawn as one underlined box per character. The number of boxes is
 * the android:maxLength given in the layout (6 if none).
 */
public class PinEntryEditText extends AppCompatEditText {

    /**
     * The framework's attribute namespace, so getAttributeIntValue reads android:maxLength and not
     * an app attribute of the same name.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int slots;
    private final float gap;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        slots = attrs == null ? 6 : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 6);
        // setFilters replaces every filter, including the one maxLength installed, so the same
        // limit is added back here and the text can never outgrow the drawn slots.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(slots)});
        // onDraw draws the slots itself without calling super, so the cursor and the default
        // underline background would only appear apart from the slots.
        setCursorVisible(false);
        setBackground(null);
        float dp = getResources().getDisplayMetrics().density;
        // With density 2 this is 16 px: half of it is trimmed from each end of an underline, and
        // the whole of it lifts the text baseline above the line.
        gap = 8 * dp;
        linePaint.setStrokeWidth(2 * dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: width 300, no padding, 6 slots gives 50 px per slot.
        float slotWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) slots;
        float bottom = getHeight() - getPaddingBottom();
        Editable text = getText();
        TextPaint textPaint = getPaint();
        // The text colour is read on each draw, so the slots follow state changes of the text
        // colour.
        textPaint.setColor(getCurrentTextColor());
        linePaint.setColor(getCurrentTextColor());
        for (int i = 0; i < slots; i++) {
            float left = getPaddingLeft() + i * slotWidth;
            // With 50 px slots and a 16 px gap, the first underline runs from x 8 to x 42.
            canvas.drawLine(left + gap / 2, bottom, left + slotWidth - gap / 2, bottom, linePaint);
            if (text != null && i < text.length()) {
                String c = String.valueOf(text.charAt(i));
                // The character is centred by its measured width, so narrow and wide glyphs both
                // sit in the middle of their slot.
                canvas.drawText(c, left + (slotWidth - textPaint.measureText(c)) / 2, bottom - gap, textPaint);
            }
        }
    }
}
