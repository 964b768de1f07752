/*
 * Collects a translator's name, ID card number, company and details, and sends them with the
 * action "set" through ApiRequests.getTeacherInfo on a worker thread. On success it moves on to
 * TeacherAuthPhotoActivity. The click listener checks the four fields, shows the progress dialog
 * and starts the thread. The thread packs the outcome into a Message whose what is 1 for code
 * 10000, 0 for any other code and -1 for an AppException. The main-thread handler closes the
 * dialog and acts on that code. userName comes from the stored user info and is sent with every
 * request.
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
import com.demo.app.common.ToastUtils;
import com.sjin.sign.demo.R;

/**
 * 翻译员认证：填写资料（action "set"），成功后进入TeacherAuthPhotoActivity上传证件
 */
public class TeacherAuthActivity extends Activity {

    private AppContext appContext;
    private String userName;
    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText companyEdit;
    private EditText detailEdit;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        setContentView(R.layout.activity_teacher_auth);

        if (!appContext.loggedIn) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        // Read once here and passed to the request with the four field values; it is not refreshed
        // while the screen stays open.
        userName = appContext.loadUserInfo().getUserName();

        nameEdit = (EditText) findViewById(R.id.edit_teacherauth_name);
        idCardEdit = (EditText) findViewById(R.id.edit_teacherauth_idcard);
        companyEdit = (EditText) findViewById(R.id.edit_teacherauth_company);
        detailEdit = (EditText) findViewById(R.id.edit_teacherauth_detail);
        findViewById(R.id.btn_teacherauth_next).setOnClickListener(clickListener);
        findViewById(R.id.iv_backlist).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_backlist:
                    finish();
                    break;
                case R.id.btn_teacherauth_next:
                    // Each value is trimmed, so a field holding only spaces counts as empty below,
                    // and a filled field is sent without its outer spaces.
                    final String teacherName = nameEdit.getText().toString().trim();
                    final String idCard = idCardEdit.getText().toString().trim();
                    final String company = companyEdit.getText().toString().trim();
                    final String detail = detailEdit.getText().toString().trim();
                    // 依次检查，只提示第一个未填项
                    if (teacherName.equals("")) {
                        ToastUtils.showToast(TeacherAuthActivity.this, getString(R.string.teacherauth_name_empty));
                    } else if (idCard.equals("")) {
                        ToastUtils.showToast(TeacherAuthActivity.this, getString(R.string.teacherauth_idcard_empty));
                    } else if (company.equals("")) {
                        ToastUtils.showToast(TeacherAuthActivity.this, getString(R.string.teacherauth_company_empty));
                    } else if (detail.equals("")) {
                        ToastUtils.showToast(TeacherAuthActivity.this, getString(R.string.teacherauth_detail_empty));
                    } else {
                        // The dialog is indeterminate and not cancelable, so the form cannot be
                        // sent a second time until the handler cancels the dialog.
                        progressDialog = ProgressDialog.show(TeacherAuthActivity.this, null, "正在处理，请稍候...", true, false);
                        new Thread() {
                            public void run() {
                                Message msg = new Message();
                                try {
                                    BaseData res = ApiRequests.getTeacherInfo(appContext, userName, teacherName, idCard, company, detail, "set");
                                    msg.obj = res;
                                    // Only code 10000 counts as success (what 1). Any other code
                                    // gives what 0, and the response is kept in obj so its message
                                    // can be shown.
                                    msg.what = res.getCode() == 10000 ? 1 : 0;
                                } catch (AppException e) {
                                    msg.obj = e;
                                    msg.what = -1;
                                }
                                // The worker thread touches no views; it passes the Message to
                                // handler, which handles it on the main thread.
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

    /**
     * Built without a Looper while the activity object is constructed on the main thread, so
     * handleMessage runs on the UI thread, where dialogs and activities can be changed.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cancelled first for every outcome, so the dialog never stays up after an answer or
            // an error.
            progressDialog.cancel();
            switch (msg.what) {
                case 1:
                    // Finishing after starting the photo step keeps the filled form out of the
                    // back stack, so pressing back there does not return here.
                    startActivity(new Intent(TeacherAuthActivity.this, TeacherAuthPhotoActivity.class));
                    finish();
                    break;
                case -1:
                    ((AppException) msg.obj).showErrorToast(TeacherAuthActivity.this);
                    break;
                default:
                    // Reached for what 0: the server's own message is shown, and the form stays
                    // filled for another try.
                    ToastUtils.showToast(TeacherAuthActivity.this, ((BaseData) msg.obj).getMsg());
                    break;
            }
        }
    };
}
