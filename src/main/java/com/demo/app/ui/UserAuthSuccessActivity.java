/*
 * Shows the authentication-succeeded screen; its header back icon and its bottom button both close
 * it.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sjin.sign.demo.R;

/**
 * 认证成功
 */
public class UserAuthSuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_auth_success);
        // The same listener is set on both views, so either tap finishes the activity and returns
        // to the screen below it.
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.iv_backlist).setOnClickListener(backListener);
        findViewById(R.id.btn_auth_success_back).setOnClickListener(backListener);
    }
}
