/*
 * Static legal-terms screen: it shows the activity_law layout, and the back icon finishes it so
 * the previous screen returns.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sjin.sign.demo.R;

/**
 * 法律条款
 */
public class LawActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law);
        findViewById(R.id.iv_backlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
