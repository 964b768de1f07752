/*
 * Completes the login when the NIM SDK answers. On success it saves the IM account and token,
 * marks AppContext as logged in, merges the user's properties into ConfigStore, starts AppService
 * and opens the screen for the user type. On failure or exception it only closes the progress
 * dialog and shows a toast. It reads activity.userInfo, which LoginThread filled before handler
 * started this login.
 */
package com.demo.app.ui;

import android.content.Intent;

import com.demo.app.AppContext;
import com.demo.app.UserProperties;
import com.demo.app.AppService;
import com.demo.app.bean.UserInfo;
import com.demo.app.common.ToastUtils;
import com.demo.app.ConfigStore;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nimlib.sdk.RequestCallback;

import java.util.Properties;

final class LoginCallback implements RequestCallback{
    final String tuId;
    final String token;
    final LoginActivity activity;

    LoginCallback(LoginActivity loginActivity, String tuId, String token) {
        this.activity=loginActivity;
        this.tuId=tuId;this.token=token;
    }

    /**
     * 可以在此保存LoginInfo到本地，下次启动APP做自动登录用
     * @param param
     */
    @Override
    public void onSuccess(Object param) {
        DemoCache.setAccount(tuId);
        Preferences.saveUserAccount(tuId);
        Preferences.saveUserToken(token);

        AppContext appContext = activity.appContext;
        // Uses the response LoginThread stored on the activity; handler only starts the IM login
        // when its data is non-null.
        UserInfo.UserInfoModel userInfoModel = activity.userInfo.data;
        String loginName = activity.userInfo.data.getUserName();
        appContext.loggedIn = true;
        appContext.userId = userInfoModel.getUserId();

        UserProperties userSession = new UserProperties(appContext,loginName,userInfoModel);
        // 保存登录信息
        ConfigStore conf = ConfigStore.getInstance(appContext);
        // Existing properties are loaded first, and putAll overwrites only the keys that
        // userSession carries, so all other stored keys are kept.
        Properties props = conf.loadProperties();
        props.putAll(userSession);
        conf.saveProperties(props);
        //启动系统服务
        Intent intent = new Intent(activity, AppService.class);
        activity.startService(intent);

        // Type 3 opens TeacherActivity and types 1, 2 and 4 open MainActivity; any other value
        // keeps this screen open, with the session already saved.
        switch (activity.userType) {
            case 1:
                activity.startActivity(new Intent(activity,MainActivity.class));
                activity.finish();
                break;
            case 2:
                activity.startActivity(new Intent(activity,MainActivity.class));
                activity.finish();
                break;
            case 3:// 教师
                activity.startActivity(new Intent(activity,TeacherActivity.class));
                activity.finish();
                break;
            case 4:
                activity.startActivity(new Intent(activity,MainActivity.class));
                activity.finish();
                break;

            default:
                break;
        }
        activity.progressDialog.cancel();
    }

    @Override
    public void onFailed(int code) {
        activity.progressDialog.cancel();
        // The failure code is shown to the user as a bare number.
        ToastUtils.showToast(activity,String.valueOf(code));
    }
    //遇到网络或其他问题导致登录出错时，onException调用

    @Override

    public void onException(Throwable exception) {
        activity.progressDialog.cancel();
        ToastUtils.showToast(activity, "数据异常！");
    }
}
