/*
 * Disables the given button for 60 seconds and shows the seconds left once a second, then restores
 * the button's text and enables it. The button is disabled at construction, but the countdown only
 * runs once start() is called.
 */
package com.demo.app.widget;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取短信验证码按钮的倒计时：60秒内按钮不可用并显示剩余秒数，结束后恢复
 */
public class CodeCountDownTimer extends CountDownTimer {

    private final Button button;
    private final CharSequence text;

    public CodeCountDownTimer(Button button) {
        super(60000, 1000);
        this.button = button;
        this.text = button.getText();
        button.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division rounds down; for example, 59400 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
