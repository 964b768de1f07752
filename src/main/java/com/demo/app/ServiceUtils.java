/*
 * Starts, binds and checks AppService. init must be called before bind, because bind passes the
 * shared connection and only init creates it. start launches the service only when the
 * running-services list lacks its class name. bind then keeps the service alive through the
 * application context rather than the activity.
 */
package com.demo.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 轮询服务(AppService)的启动、绑定与运行状态检查
 */
public final class ServiceUtils {

    /**
     * Created once by init with empty callbacks; kept static so the same connection object is
     * reused for every bind.
     */
    private static ServiceConnection connection;

    /**
     * 判断服务是否正在运行
     * @param className 服务的完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so a match is not lost to a shortened
        // list.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void init() {
        if (connection == null) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
        }
    }

    /** 服务未运行时启动服务 */
    public static void start(Activity activity) {
        if (!isServiceRunning(activity, AppService.class.getName())) {
            activity.startService(new Intent(activity, AppService.class));
        }
    }

    /** 绑定服务(应用级上下文，不随页面销毁而泄漏)，保持服务运行 */
    public static void bind(Activity activity) {
        Context context = activity.getApplicationContext();
        context.bindService(new Intent(context, AppService.class), connection, Context.BIND_AUTO_CREATE);
    }
}
