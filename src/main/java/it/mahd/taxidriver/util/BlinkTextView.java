package it.mahd.taxidriver.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that fades out and in again for as long as it is attached to a window. Each fade takes
 * the fading duration; the delays are the pauses after it has fully appeared and fully faded.
 */
public class BlinkTextView extends AppCompatTextView {

    private int fadingDuration = 1000;
    private int delayAfterFadein = 0;
    private int delayAfterFadeout = 0;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(fadingDuration).setStartDelay(delayAfterFadein).withEndAction(fadeIn);
        }
    };

    private final Runnable fadeIn = new Runnable() {
        @Override
        public void run() {
            animate().alpha(1f).setDuration(fadingDuration).setStartDelay(delayAfterFadeout).withEndAction(fadeOut);
        }
    };

    public BlinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadingDuration(int fadingDuration) {
        this.fadingDuration = fadingDuration;
    }

    public void setDelayAfterFadein(int delayAfterFadein) {
        this.delayAfterFadein = delayAfterFadein;
    }

    public void setDelayAfterFadeout(int delayAfterFadeout) {
        this.delayAfterFadeout = delayAfterFadeout;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        fadeOut.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled animation skips its end action, which ends the loop.
        animate().cancel();
        setAlpha(1f);
        super.onDetachedFromWindow();
    }
}
