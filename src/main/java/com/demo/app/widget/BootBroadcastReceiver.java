/*
 * Starts AppService after the device finishes booting, or when external media is ejected or
 * mounted, each time only if ServiceUtils reports it is not already running.
 */
package com.demo.app.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.demo.app.AppService;
import com.demo.app.ServiceUtils;

/**
 * 自启动广播
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    private static String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {

        // This is AppService's fully qualified class name, which is the name the running check
        // compares against.
        String serviceName = "com.demo.app.AppService";

        /* 开机自动启动轮训服务 */
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The check stops a second start request when boot and media broadcasts arrive close
            // together.
            if (!ServiceUtils.isServiceRunning(context, serviceName)) {
                Intent service = new Intent(context, AppService.class);
                service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(service);
            }
        }

        /* SD卡挂载/卸载自动启动轮训服务 */
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            if (!ServiceUtils.isServiceRunning(context, serviceName)) {
                Intent service = new Intent(context, AppService.class);
                service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(service);
            }
        }
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            if (!ServiceUtils.isServiceRunning(context, serviceName)) {
                Intent service = new Intent(context, AppService.class);
                service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(service);
            }
        }
    }

}
