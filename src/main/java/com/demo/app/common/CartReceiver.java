/*
 * Receiver built by BroadcastHelper that compares the incoming "data" extra with its expected
 * value and fires the callback on an exact match.
 */
package com.demo.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CartReceiver extends BroadcastReceiver {

    final String expected;
    final BroadcastHelper.DataCallback callback;

    public CartReceiver(String expected, BroadcastHelper.DataCallback callback) {
        this.expected = expected;
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("data");
        // equals is called on expected, so a null extra never matches, and expected itself must
        // not be null.
        if (expected.equals(data)) {
            callback.onDataReceived();
        }
    }

}
