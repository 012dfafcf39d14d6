/*
 * Cuts the view's drawing to a circle through its outline: the constructor sets centre-crop
 * scaling and an outline provider, and turning on outline clipping makes the image follow that
 * oval.
 */
package it.mahd.taxidriver.model;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView cut to the largest circle that fits its centre, with the image centre-cropped into it.
 */
public class CircularImageView extends AppCompatImageView {

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The circle's side is the shorter dimension and the square is centred. For a
                // 200x120 view, size is 120, left is 40 and top is 0, so the oval spans 40..160 by
                // 0..120.
                int size = Math.min(view.getWidth(), view.getHeight());
                int left = (view.getWidth() - size) / 2;
                int top = (view.getHeight() - size) / 2;
                outline.setOval(left, top, left + size, top + size);
            }
        });
        // Without this, the outline would only shape shadows; clipping is what cuts the drawn
        // image to the circle.
        setClipToOutline(true);
    }
}
