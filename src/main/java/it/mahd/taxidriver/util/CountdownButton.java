package it.mahd.taxidriver.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that, once its countdown starts, stays disabled and shows the seconds left after its
 * label, then gets its label back and is enabled again. With auto start on (the default) every
 * click starts the countdown; otherwise the owner calls startCountdown().
 */
public class CountdownButton extends AppCompatButton {

    private static final int COUNTDOWN_SECONDS = 30;

    private boolean autoStart = true;
    private CharSequence label;
    private CountDownTimer timer;

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void startCountdown() {
        if (timer != null) {
            timer.cancel();
        } else {
            label = getText();
        }
        setEnabled(false);
        timer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(label + " (" + (millisUntilFinished + 999) / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                finishCountdown();
            }
        }.start();
    }

    private void finishCountdown() {
        timer = null;
        setText(label);
        setEnabled(true);
    }

    @Override
    public boolean performClick() {
        if (autoStart && isEnabled()) {
            startCountdown();
        }
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            finishCountdown();
        }
        super.onDetachedFromWindow();
    }
}
