// Stand-in for the NetEase IM SDK's InvocationFuture: answers onSuccess with its result on the main looper.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public final class InvocationFuture {
    private final Object result;

    public InvocationFuture(Object result) {
        this.result = result;
    }

    public void setCallback(final RequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }
}
