/*
 * Login screen that runs a two-step login. A button tap validates the input and starts
 * FetchUserInfoThread, whose what=1 result is checked for a session elsewhere and, if there is
 * one, confirmed in a dialog before LoginThread posts the credentials. LoginThread's what=2 result
 * then starts the NIM SDK login, and LoginCallback finishes by saving the session and opening the
 * next screen. Both threads report only through handler, so all UI work stays on the main thread.
 * The package-private fields appContext, progressDialog, userInfo and userType are shared with
 * those helper classes.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.demo.app.AppContext;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.ImageLoader;
import com.demo.app.common.StringUtils;
import com.demo.app.common.ToastUtils;
import com.demo.app.widget.AlertDialogBuilder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.sjin.sign.demo.R;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {
    private EditText accountEdit;// 账号
    private EditText pwdEdit;// 密码
    private Button registerBtn;// 注册
    private Button loginBtn;// 登录
    private Button findPwdBtn;// 找回密码
    private View loginView;// 登录布局
    /**
     * Package-private so FetchUserInfoThread, LoginThread and LoginCallback can reach the
     * application context.
     */
    AppContext appContext;
    /**
     * Shown while a login step runs; handler cancels it after each message, and LoginCallback
     * cancels it on every outcome.
     */
    ProgressDialog progressDialog;

    private String account;// 用户名
    private String password;// 密码

    // 用户信息
    UserInfo userInfo;
    private ImageView headImage;
    private ImageLoader avatarLoader;

    /**
     * Set from the login response in handler before the IM login starts; LoginCallback reads it to
     * pick the next screen, and 0 or any unhandled value leaves the user on this screen.
     */
    int userType = 0;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_btn_login:// 登录
                    // Captured at tap time, untrimmed, so the confirm dialog and LoginThread later
                    // send exactly what was typed.
                    account = accountEdit.getText().toString();
                    password = pwdEdit.getText().toString();
                    // The network check runs first, so no field validation toast is shown while
                    // offline.
                    if(!appContext.isNetworkAvailable()){
                        ToastUtils.showToast(LoginActivity.this,"当前网络信号差，请确认是否链接网络！");
                        break;
                    }
                    boolean submitFlag = true;
                    // Only the first empty field is reported: a blank or whitespace-only account
                    // hides any password message.
                    if (accountEdit.getText().toString().trim().equals("")) {
                        submitFlag= false;
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.account_empty),
                                Toast.LENGTH_SHORT).show();
                    } else if (pwdEdit.getText().toString().trim().equals("")) {
                        submitFlag = false;
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.pwd_empty),
                                Toast.LENGTH_SHORT).show();
                    }
                    if(submitFlag){
                        // The last argument makes the dialog non-cancelable, so the user cannot
                        // dismiss it while the request runs; handler cancels it instead.
                        progressDialog = ProgressDialog.show(
                                LoginActivity.this, null, "正在登录中，请稍候...",
                                true, false);
                        //获取登录的用户信息
                        new FetchUserInfoThread(LoginActivity.this,account).start();
                    }
                    break;
                case R.id.login_btn_register:// 注册
                    Intent it = new Intent(LoginActivity.this,
                            RegisterActivity.class);
                    startActivity(it);
                    break;
                case R.id.login_btn_findpwd:// 找回密码
                    Intent intent = new Intent(LoginActivity.this,ActivityFindPwdCode.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);
        // The cast requires the running Application to be an AppContext.
        this.appContext = (AppContext)getApplication();
        // Opening the login screen ends any earlier session: the stored user's id is passed to
        // logoutRemote, and the IM SDK is logged out as well.
        UserInfo.UserInfoModel user= this.appContext.loadUserInfo();
        this.appContext.logoutRemote(appContext,user.getUserId());
        //退出云信
        NIMClient.getService(AuthService.class).logout();
        headImage = (ImageView)findViewById(R.id.iv_my_head);
        // The loader is built with the teacher_logo bitmap, and a remote avatar is requested only
        // when appContext.userPhoto is non-empty.
        avatarLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.teacher_logo));
        if(!StringUtils.isEmpty(appContext.userPhoto)){
            avatarLoader.display(appContext.userPhoto, headImage);
        }
        accountEdit = (EditText) this.findViewById(R.id.login_edit_account);
        pwdEdit = (EditText) this.findViewById(R.id.login_edit_pwd);
        registerBtn = (Button) this.findViewById(R.id.login_btn_register);
        loginBtn = (Button) this.findViewById(R.id.login_btn_login);
        findPwdBtn = (Button) findViewById(R.id.login_btn_findpwd);
        loginView = this.findViewById(R.id.login_view);

        // All three buttons share one listener that dispatches on the view id.
        registerBtn.setOnClickListener(clickListener);
        loginBtn.setOnClickListener(clickListener);
        findPwdBtn.setOnClickListener(clickListener);


    }
    //相应登录请求服务器返回结果
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Second step, the LoginThread result: only code 10000 with non-null data starts
                // the IM login, using the account's user name as the IM account together with its
                // NIM token.
                case 2: {
                    UserInfo user = (UserInfo) msg.obj;
                    if(user.getCode()==10000) {
                        if (user.data != null) {
                            userType = user.data.getUserType();
                            String tuId = user.data.getUserName();
                            String token = user.data.getNimToken();
                            // The token is lowercased for the IM login, while LoginCallback
                            // receives it unchanged and saves it that way.
                            LoginInfo info = new LoginInfo(tuId, token.toLowerCase());
                            LoginCallback callback = new LoginCallback(LoginActivity.this, tuId, token);
                            NIMClient.getService(AuthService.class).login(info).setCallback(callback);
                        }
                    }else {
                        ToastUtils.showToast(LoginActivity.this,user.getMsg());
                    }
                    break;
                }
                // First step, the FetchUserInfoThread result: when the account is reported online
                // (isOnline == 1), the user must confirm before LoginThread runs; otherwise it
                // runs at once.
                case 1: {
                    UserInfo userInfo = (UserInfo) msg.obj;
                    if (userInfo.getCode() == 10000) {
                        if (userInfo.data.getIsOnline() == 1) {
                            AlertDialogBuilder.ConfirmDialogBuilder builderConfirm = new AlertDialogBuilder.ConfirmDialogBuilder(LoginActivity.this);
                            builderConfirm.message = "您账户[" + userInfo.data.getUserName() + "]在别处登录，您确认登录？";
                            builderConfirm.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The thread started from the dialog reuses the account and
                                    // password captured when the login button was tapped.
                                    new LoginThread(LoginActivity.this, account, password).start();
                                }
                            });
                            builderConfirm.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builderConfirm.create().show();
                        } else {
                            new LoginThread(LoginActivity.this, account, password).start();
                        }
                    } else {
                        ToastUtils.showToast(LoginActivity.this, userInfo.getMsg());
                    }
                    break;
                }
                // Reached for what=-1, where msg.obj holds the AppException thrown in either
                // thread.
                default:
                    ToastUtils.showToast(LoginActivity.this, "数据异常！");
            }
            // Runs after every message, including while the confirm dialog is still open or the IM
            // login is still pending.
            progressDialog.cancel();
        }
    };

}
