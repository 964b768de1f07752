/*
 * Background thread that asks ApiRequests for an SMS code for the given phone and posts the result
 * to the registration activity's handler. It posts what 2 with the BaseData on code 10000, what 0
 * with the BaseData otherwise, and what -1 with the AppException.
 */
package com.demo.app.ui;

import android.os.Message;

import com.demo.app.AppException;
import com.demo.app.api.ApiRequests;
import com.demo.app.bean.BaseData;

final class SmsCodeThread extends Thread {
    final RegisterActivity activity;
    final String phone;

    SmsCodeThread(RegisterActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void run() {
        Message msg = new Message();
        try {
            BaseData baseData = ApiRequests.getSmsCode(activity.appContext, phone);
            msg.obj = baseData;
            msg.what = baseData.getCode() == 10000 ? 2 : 0;
        } catch (AppException e) {
            msg.obj = e;
            msg.what = -1;
        }
        activity.handler.sendMessage(msg);
    }
}
