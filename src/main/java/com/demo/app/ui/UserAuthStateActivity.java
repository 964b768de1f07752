/*
 * Shows a status message after a submission, choosing between the under-review text and the
 * withdrawal-submitted text by the intent's btype extra; both back controls close the screen.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sjin.sign.demo.R;

/**
 * 提交后的状态：btype "1" 认证审核中，"2" 提现申请已提交
 */
public class UserAuthStateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_auth_state);
        TextView msgText = (TextView) findViewById(R.id.tv_auth_state_msg);
        // 有的调用方不带btype，按认证审核中显示
        if ("2".equals(getIntent().getStringExtra("btype"))) {
            msgText.setText(R.string.auth_state_withdraw);
        } else {
            msgText.setText(R.string.auth_state_review);
        }
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.iv_backlist).setOnClickListener(backListener);
        findViewById(R.id.btn_auth_state_back).setOnClickListener(backListener);
    }
}
