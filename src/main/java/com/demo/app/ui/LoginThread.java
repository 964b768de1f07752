/*
 * Sends the account and password through ApiRequests.getLoginInfo off the main thread, stores the
 * response in activity.userInfo for LoginCallback, and posts it to handler as what=2, or as
 * what=-1 with the AppException.
 */
package com.demo.app.ui;

import android.os.Message;

import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;

final class LoginThread extends Thread {
    final LoginActivity activity;
    final String account;// 用户名
    final String password;// 密码
    LoginThread(LoginActivity activity,String account,String password){
    this.activity=activity;
    this.account=account;
    this.password=password;
    }

    @Override
    public void run() {
        Message msg = new Message();
        try {
            // The field is written before the message is sent, so it is already set when handler
            // and later LoginCallback read it.
            activity.userInfo = ApiRequests.getLoginInfo(activity.appContext, account, password);
            msg.what = 2;// 成功
            msg.obj = activity.userInfo;
        } catch (AppException e) {
            e.printStackTrace();
            msg.what = -1;
            msg.obj = e;
        }
        activity.handler.sendMessage(msg);
    }
}
