/*
 * Sends and listens for a cart broadcast whose "data" extra names what changed; listeners get a
 * CartReceiver that runs their callback only when that extra equals the value they asked for.
 */
package com.demo.app.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public final class BroadcastHelper {

    public static void sendCartBroadcast(Activity activity, String data) {
        Intent intent = new Intent("android.intent.action.CART_BROADCAST");
        intent.putExtra("data", data);
        // The intent is delivered both in-process through LocalBroadcastManager and through the
        // system; receivers registered below only get the local copy.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.sendBroadcast(intent);
    }

    /**
     * 注册接收sendCartBroadcast发出的本地广播，data相同时回调callback；返回的接收器用于注销
     */
    public static CartReceiver registerCartBroadcastReceiver(Activity activity, String data, DataCallback callback) {
        CartReceiver receiver = new CartReceiver(data, callback);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                new IntentFilter("android.intent.action.CART_BROADCAST"));
        return receiver;
    }

    public interface DataCallback {
        void onDataReceived();
    }
}
