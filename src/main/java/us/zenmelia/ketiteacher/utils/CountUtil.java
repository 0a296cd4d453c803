package us.zenmelia.ketiteacher.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on the SMS-code button: disabled with the seconds left, then back to its text.
 */
public class CountUtil extends CountDownTimer {

    private Button btn;
    private CharSequence text;

    public CountUtil(Context context, long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        // The label is saved before the first tick replaces it, so onFinish can put it back.
        this.text = btn.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setEnabled(false);
        // Whole seconds, rounded down: 59999 ms left shows 59.
        btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        btn.setEnabled(true);
        btn.setText(text);
    }
}
