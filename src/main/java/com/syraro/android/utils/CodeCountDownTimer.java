/*
 * Turns a TextView into a countdown: each tick locks the view and shows the seconds left, and
 * finishing unlocks it with re-request text. Counting starts only when the inherited start() is
 * called.
 */
package com.syraro.android.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class CodeCountDownTimer extends CountDownTimer {

    private TextView mTargetView;

    public CodeCountDownTimer(TextView targetView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTargetView = targetView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTargetView.setClickable(false);
        mTargetView.setTextColor(Color.parseColor("#505050"));
        // Integer division truncates, so 59,999 ms left shows 59.
        mTargetView.setText((millisUntilFinished / 1000) + "");
    }

    @Override
    public void onFinish() {
        mTargetView.setText("重新获取");
        mTargetView.setTextColor(Color.parseColor("#3b50ce"));
        mTargetView.setClickable(true);
    }
}
