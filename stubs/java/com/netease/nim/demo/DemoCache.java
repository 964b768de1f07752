// Stand-in for the NetEase IM demo kit's DemoCache: holds the app context and the signed-in account.
package com.netease.nim.demo;

import android.content.Context;

public final class DemoCache {
    private static Context context;
    private static String account;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }
}
