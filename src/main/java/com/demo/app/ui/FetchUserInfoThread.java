/*
 * Fetches the user record for an account off the main thread and reports to LoginActivity's
 * handler: what=1 with the UserInfo on success, or what=-1 with the AppException on failure.
 */
package com.demo.app.ui;

import android.os.Message;

import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.UserInfo;

final class FetchUserInfoThread extends Thread {
    final String account;// 用户名
    final LoginActivity activity;
    FetchUserInfoThread(LoginActivity loginActivity, String account) {
        this.activity=loginActivity;
        this.account=account;
    }

    @Override
    public void run() {
        Message msg = new Message();
        try {
            // 获取用户信息
            UserInfo userInfo = ApiRequests.getUserInfo(activity.appContext, "", account);
            msg.obj = userInfo;
            msg.what = 1;// 成功
        } catch (AppException e) {
            e.printStackTrace();
            msg.what = -1;
            msg.obj = e;
        }
        // Posting to the handler moves the result back to the UI thread, where dialogs and toasts
        // can be shown.
        activity.handler.sendMessage(msg);
    }
}
