/*
 * A settings-style screen that, once the app-level login flag is set, binds its rows and logout
 * button to one shared click listener, which opens other screens, starts an upgrade check or logs
 * the user out. If the flag is not set, it opens LoginActivity and finishes. The user record
 * loaded at creation decides whether the user-level row is shown and supplies the user id sent on
 * logout.
 */
package com.demo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.demo.app.AppContext;
import com.demo.app.AppService;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.AppConfig;
import com.demo.app.common.CommonUtils;
import com.demo.app.common.ToastUtils;
import com.sjin.sign.demo.R;

/**
 * app 系统
 */
public class SystemActivity extends Activity {

    private AppContext appContext; // 全局Context
    /**
     * Loaded once in onCreate: its user type controls the user-level row, and its id is sent with
     * the remote logout.
     */
    private UserInfo.UserInfoModel userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);

        appContext = (AppContext) getApplication();
        // Login guard: without a logged-in session, this opens LoginActivity and finishes this
        // screen.
        if (appContext.loggedIn == false) {
            Intent it = new Intent();
            it.setClass(SystemActivity.this, LoginActivity.class);
            startActivity(it);
            finish();
        }

        userInfo = appContext.loadUserInfo();

        LinearLayout backListLinear = (LinearLayout) findViewById(R.id.iv_backlist);
        backListLinear.setOnClickListener(clickListener);

        LinearLayout btnAbout = (LinearLayout) findViewById(R.id.ll_btn_about);
        btnAbout.setOnClickListener(clickListener);

        View btnUserlevel_line = findViewById(R.id.v_btn_userlevel);
        LinearLayout btnUserlevel = (LinearLayout) findViewById(R.id.ll_btn_userlevel);
        btnUserlevel.setOnClickListener(clickListener);
        // 仅用户类型为 3 时显示用户等级入口
        if (userInfo.getUserType() != 3) {
            // Both the divider view and the row are set to GONE, so neither takes up space in the
            // layout. For example, a user type of 1 hides both.
            btnUserlevel_line.setVisibility(View.GONE);
            btnUserlevel.setVisibility(View.GONE);
        }

        LinearLayout btnMymsg = (LinearLayout) findViewById(R.id.ll_btn_mymsg);
        btnMymsg.setOnClickListener(clickListener);

        LinearLayout btnAppUpdate = (LinearLayout)findViewById(R.id.ll_btn_appupdate);
        btnAppUpdate.setOnClickListener(clickListener);

        Button logout = (Button) findViewById(R.id.login_btn_out);
        logout.setOnClickListener(clickListener);
    }

    /**
     * A single listener serves every row and dispatches on the clicked view's id, so a new row
     * needs both a case here and a setOnClickListener call in onCreate.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // app back
                case R.id.iv_backlist:
                    finish();
                    break;
                case R.id.ll_btn_about:
                    Intent intentAbout = new Intent(SystemActivity.this,
                            AboutActivity.class);
                    startActivity(intentAbout);
                    break;
                case R.id.ll_btn_userlevel:
                    Intent intentUserlevel = new Intent(SystemActivity.this,
                            UserLevelActivity.class);
                    startActivity(intentUserlevel);
                    break;
                case R.id.ll_btn_mymsg:
                    Intent intentMymsg = new Intent(SystemActivity.this,
                            MsgListActivity.class);
                    startActivity(intentMymsg);
                    break;
                // 应用退出
                case R.id.login_btn_out:
                    // Logout requires a network connection. When offline, only a toast is shown,
                    // and the session, the service and this screen stay as they are.
                    if (!appContext.isNetworkAvailable()) {
                        ToastUtils.showToast(SystemActivity.this,"当前网络信号差,无法退出,请确认是否链接网络！");
                    }else{
                        // The order is: request the remote logout for the user loaded in onCreate,
                        // stop AppService, then show the logout dialog.
                        appContext.logoutRemote(appContext, userInfo.getUserId());

                        // 关闭通讯服务
                        Intent stopIntent = new Intent(SystemActivity.this, AppService.class);
                        stopService(stopIntent);
                        CommonUtils.showLogoutDialog(SystemActivity.this);
                    }
                    break;
                // App升级
                case R.id.ll_btn_appupdate:
                    // This passes true, while TeacherActivity's startup call passes false. After
                    // this case the code falls into default, which only breaks.
                    AppConfig.InstanceHolder.getInstance().initUpgrade(SystemActivity.this, true);
                default:
                    break;
            }
        }
    };
}
