/*
 * Background service that polls for the newest message about once a minute and passes the result
 * to AppContext's main-thread handler. onCreate sets a repeating alarm whose PendingIntent starts
 * this same service, so each alarm arrives in onStartCommand. There the saved user id is read, the
 * message API is called on a worker thread, and the outcome is posted as a Message: what 2 for
 * result code 10000, 0 for other codes, and -1 with the AppException on failure.
 */
package com.demo.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.demo.app.api.ApiRequests;
import com.demo.app.bean.MessageInfo;
import com.demo.app.bean.UserInfo;

public class AppService extends Service {

    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;

    @Override
    public void onCreate() {
        Intent intent = new Intent(this.getApplicationContext(), AppService.class);
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service before making the
        // new one.
        pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first alarm is due now and then every 60000 ms (1000*60*1); RTC alarms do not wake a
        // sleeping device, and inexact repeating lets the system shift them.
        long currentTime = System.currentTimeMillis();

        //启动计时器，1分钟
        alarmManager.setInexactRepeating(AlarmManager.RTC, currentTime, 1000*60*1, pendingIntent);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //获取全局的Application对象
        final AppContext application = (AppContext) getApplication();
        // The user id comes from the saved config, so it reflects the last stored login even if no
        // session has been loaded.
        final UserInfo.UserInfoModel userInfo = application.loadUserInfo();
        final String userId = userInfo.getUserId();

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    MessageInfo messageInfo = ApiRequests.getMessageList(application, userId, 1, 1, 1);
                    if (messageInfo.getCode() == 10000) {
                        msg.what = 2;
                        msg.obj = messageInfo;
                    } else {
                        msg.what = 0;
                        msg.obj = messageInfo;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                application.messageHandler.sendMessage(msg);
            }
        }.start();
        super.onCreate();
        // START_STICKY asks the system to recreate the service after it is killed, which keeps the
        // polling going.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
