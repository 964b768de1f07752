/*
 * Password-reset screen: the user requests an SMS code for a phone number, then submits phone,
 * code and new password. Each network call runs on a new background thread and reports to handler
 * with a what code: 2 for the SMS request result, 1 or 0 for reset success or rejection, and -1
 * for an AppException. Only the reset shows a progress dialog, so the handler cancels the dialog
 * for every code except 2.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.BaseData;
import com.demo.app.common.StringUtils;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.CodeCountDownTimer;
import com.sjin.sign.demo.R;

/**
 * 找回密码：手机号、短信验证码、新密码
 */
public class ActivityFindPwdCode extends Activity {

    private AppContext appContext;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private Button codeButton;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_code);
        appContext = (AppContext) getApplication();

        phoneEdit = (EditText) findViewById(R.id.edit_findpwd_phone);
        codeEdit = (EditText) findViewById(R.id.edit_findpwd_code);
        pwdEdit = (EditText) findViewById(R.id.edit_findpwd_pwd);
        codeButton = (Button) findViewById(R.id.btn_findpwd_code);
        codeButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_findpwd_submit).setOnClickListener(clickListener);
        findViewById(R.id.iv_backlist).setOnClickListener(clickListener);
    }

    /**
     * One listener serves the code button, the submit button and the back icon, and dispatches on
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_backlist:
                    finish();
                    break;
                // 获取验证码
                case R.id.btn_findpwd_code:
                    // The countdown starts before the phone is checked, so it runs even for empty
                    // or malformed input. The trimmed phone is captured as final for the thread.
                    new CodeCountDownTimer(codeButton).start();
                    final String phone = phoneEdit.getText().toString().trim();
                    new Thread() {
                        public void run() {
                            Message msg = new Message();
                            try {
                                // The SMS result is always sent with what 2, whether the server
                                // accepted the request or not; the handler inspects its code.
                                msg.obj = ApiRequests.getSmsCode(appContext, phone);
                                msg.what = 2;
                            } catch (AppException e) {
                                msg.obj = e;
                                msg.what = -1;
                            }
                            handler.sendMessage(msg);
                        }
                    }.start();
                    break;
                // 重置密码
                case R.id.btn_findpwd_submit:
                    resetPassword(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(),
                            pwdEdit.getText().toString().trim());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Validates on the UI thread and shows one toast for the first failure, in this order: the
     * phone must match the mobile pattern, the code and password must be non-empty, and the
     * trimmed password must have at least 6 characters. The server is called only when all checks
     * pass.
     */
    private void resetPassword(final String phone, final String code, final String pwd) {
        if (!StringUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(this, getString(R.string.mobile_error));
        } else if (code.equals("")) {
            ToastUtils.showToast(this, getString(R.string.findpwd_code_empty));
        } else if (pwd.equals("")) {
            ToastUtils.showToast(this, getString(R.string.pwd_empty));
        } else if (pwd.length() < 6) {
            ToastUtils.showToast(this, getString(R.string.pwd_length_err));
        } else {
            // The dialog is indeterminate and not cancelable, so it blocks input until the handler
            // cancels it.
            progressDialog = ProgressDialog.show(this, null, "正在处理，请稍候...", true, false);
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    try {
                        BaseData data = ApiRequests.resetPassword(appContext, phone, code, pwd);
                        msg.obj = data;
                        // A code of 10000 is treated as success. Any other code becomes what 0,
                        // and the handler toasts the server's message.
                        msg.what = data.getCode() == 10000 ? 1 : 0;
                    } catch (AppException e) {
                        msg.obj = e;
                        msg.what = -1;
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * The handler is created on the UI thread, so handleMessage runs there and may touch views and
     * finish the activity.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The SMS request never shows a dialog, so what 2 skips the cancel. A -1 from either
            // thread cancels the dialog if one exists.
            if (msg.what != 2 && progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast(ActivityFindPwdCode.this, getString(R.string.findpwd_success));
                    finish();
                    break;
                // For both the SMS result and a rejected reset, a toast appears only when the code
                // is not 10000. A successful SMS request therefore shows nothing.
                case 2:
                case 0:
                    BaseData data = (BaseData) msg.obj;
                    if (data.getCode() != 10000) {
                        ToastUtils.showToast(ActivityFindPwdCode.this, data.getMsg());
                    }
                    break;
                // AppException builds and shows its own error toast.
                case -1:
                    ((AppException) msg.obj).showErrorToast(ActivityFindPwdCode.this);
                    break;
            }
        }
    };
}
