/*
 * Second registration step: collects the real name, ID card number and disability card number for
 * the account named by the "userName" extra. Input is checked on the UI thread, then sent on a
 * background thread whose outcome reaches handler as what 1 (code 10000), 0 (any other code) or -1
 * (AppException). On success the login screen opens and this one closes.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.BaseData;
import com.demo.app.common.IdCardUtils;
import com.demo.app.common.ToastUtils;
import com.sjin.sign.demo.R;

/**
 * 听障用户注册后的下一步：填写残疾人信息
 */
public class DisabilityNextActivity extends Activity {

    private AppContext appContext;
    private String userName;
    private EditText realNameEdit;
    private EditText idCardEdit;
    private EditText disCardEdit;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disability_next);
        appContext = (AppContext) getApplication();
        // May be null if the starter passed no "userName". It is sent unchanged with the
        // submission.
        userName = getIntent().getStringExtra("userName");

        realNameEdit = (EditText) findViewById(R.id.edit_disnext_realname);
        idCardEdit = (EditText) findViewById(R.id.edit_disnext_idcard);
        disCardEdit = (EditText) findViewById(R.id.edit_disnext_discard);
        findViewById(R.id.btn_disnext_submit).setOnClickListener(clickListener);
        findViewById(R.id.iv_backlist).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_backlist:
                    finish();
                    break;
                case R.id.btn_disnext_submit:
                    final String realName = realNameEdit.getText().toString().trim();
                    final String idCard = idCardEdit.getText().toString().trim();
                    final String disCard = disCardEdit.getText().toString().trim();
                    // Checks run in order and stop at the first failure, each with its own toast.
                    // The ID card is judged by IdCardUtils.isValidIdCard.
                    if (realName.equals("")) {
                        ToastUtils.showToast(DisabilityNextActivity.this, getString(R.string.disnext_realname_empty));
                    } else if (!IdCardUtils.isValidIdCard(idCard)) {
                        ToastUtils.showToast(DisabilityNextActivity.this, getString(R.string.disnext_idcard_error));
                    } else if (disCard.equals("")) {
                        ToastUtils.showToast(DisabilityNextActivity.this, getString(R.string.disnext_discard_empty));
                    } else {
                        // Shown only once all checks pass, so every message that reaches the
                        // handler has a dialog to cancel.
                        progressDialog = ProgressDialog.show(DisabilityNextActivity.this, null, "正在处理，请稍候...", true, false);
                        new Thread() {
                            public void run() {
                                Message msg = new Message();
                                try {
                                    // "set" is passed through to the request along with the three
                                    // field values.
                                    BaseData data = ApiRequests.getDisabilityInfo(appContext, userName, realName, idCard, disCard, "set");
                                    msg.obj = data;
                                    msg.what = data.getCode() == 10000 ? 1 : 0;
                                } catch (AppException e) {
                                    msg.obj = e;
                                    msg.what = -1;
                                }
                                handler.sendMessage(msg);
                            }
                        }.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message comes from the submit branch, which shows the dialog first, so
            // progressDialog is non-null here.
            progressDialog.cancel();
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast(DisabilityNextActivity.this, getString(R.string.disnext_success));
                    // Login starts before finish, so this screen is removed from the back stack.
                    startActivity(new Intent(DisabilityNextActivity.this, LoginActivity.class));
                    finish();
                    break;
                case -1:
                    ((AppException) msg.obj).showErrorToast(DisabilityNextActivity.this);
                    break;
                // Reached for what 0, and shows the server's message.
                default:
                    ToastUtils.showToast(DisabilityNextActivity.this, ((BaseData) msg.obj).getMsg());
                    break;
            }
        }
    };
}
