package com.demo.app.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class BroadcastHelper {

    public static void sendCartBroadcast(Activity activity, String data) {
        Intent intent = new Intent("android.intent.action.CART_BROADCAST");
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.sendBroadcast(intent);
    }

    public interface DataCallback {
        void onDataReceived();
    }
}
