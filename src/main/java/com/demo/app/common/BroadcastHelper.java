package com.demo.app.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public final class BroadcastHelper {

    public static void sendCartBroadcast(Activity activity, String data) {
        Intent intent = new Intent("android.intent.action.CART_BROADCAST");
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.sendBroadcast(intent);
    }

    /**
     * 注册接收sendCartBroadcast发出的本地广播，data相同时回调callback
     */
    public static void registerCartBroadcastReceiver(Activity activity, String data, DataCallback callback) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(new CartReceiver(data, callback),
                new IntentFilter("android.intent.action.CART_BROADCAST"));
    }

    public interface DataCallback {
        void onDataReceived();
    }
}
