/*
 * Feedback screen that sends the typed text together with the logged-in user's id. Empty input is
 * rejected locally. Otherwise a blocking dialog is shown and a background thread submits, posting
 * what 1, 0 or -1 to handler, which cancels the dialog and either closes the screen or shows an
 * error toast.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.demo.app.AppContext;
import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.BaseData;
import com.demo.app.common.ToastUtils;
import com.sjin.sign.demo.R;

/**
 * 帮助与反馈
 */
public class FeedbackActivity extends Activity {

    private AppContext appContext;
    private EditText contentEdit;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        appContext = (AppContext) getApplication();
        contentEdit = (EditText) findViewById(R.id.edit_feedback_content);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(clickListener);
        findViewById(R.id.iv_backlist).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_backlist:
                    finish();
                    break;
                case R.id.btn_feedback_submit:
                    final String content = contentEdit.getText().toString().trim();
                    // The content is trimmed first, so whitespace-only input is rejected. break
                    // leaves the switch without starting a request.
                    if (content.equals("")) {
                        ToastUtils.showToast(FeedbackActivity.this, getString(R.string.feedback_empty));
                        break;
                    }
                    // The user id is read from stored user info on the UI thread, before the
                    // thread starts.
                    final String userId = appContext.loadUserInfo().getUserId();
                    progressDialog = ProgressDialog.show(FeedbackActivity.this, null, "正在提交，请稍候...", true, false);
                    new Thread() {
                        public void run() {
                            Message msg = new Message();
                            try {
                                BaseData data = ApiRequests.submitFeedback(appContext, userId, content);
                                msg.obj = data;
                                // Any code other than 10000 becomes what 0, which the default
                                // branch handles.
                                msg.what = data.getCode() == 10000 ? 1 : 0;
                            } catch (AppException e) {
                                msg.obj = e;
                                msg.what = -1;
                            }
                            handler.sendMessage(msg);
                        }
                    }.start();
                    break;
                default:
                    break;
            }
        }
    };

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog always exists here, because the thread starts only after it is shown.
            progressDialog.cancel();
            switch (msg.what) {
                case 1:
                    ToastUtils.showToast(FeedbackActivity.this, getString(R.string.feedback_success));
                    // The screen closes only on success; on failure the typed text stays for
                    // another try.
                    finish();
                    break;
                case -1:
                    ((AppException) msg.obj).showErrorToast(FeedbackActivity.this);
                    break;
                default:
                    ToastUtils.showToast(FeedbackActivity.this, ((BaseData) msg.obj).getMsg());
                    break;
            }
        }
    };
}
