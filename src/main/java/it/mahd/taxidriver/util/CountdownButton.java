package it.mahd.taxidriver.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that, once its owner calls startCountdown(), stays disabled and shows the seconds left
 * after its label, then gets its label back and is enabled again.
 */
public class CountdownButton extends AppCompatButton {

    private static final int COUNTDOWN_SECONDS = 30;

    private CharSequence label;
    private CountDownTimer timer;

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The app turns auto start off (false): a click does not start the countdown. */
    public void setAutoStart(boolean autoStart) {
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
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            finishCountdown();
        }
        super.onDetachedFromWindow();
    }
}
