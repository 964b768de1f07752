// Stand-in for the NetEase IM demo kit's Preferences: keeps the IM account and token in SharedPreferences.
package com.netease.nim.demo.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.demo.DemoCache;

/**
 * Every read and write goes through DemoCache.getContext, so DemoCache.setContext must have run
 * before any of these calls.
 */
public final class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        getSharedPreferences().edit().putString(KEY_USER_ACCOUNT, account).commit();
    }

    public static String getUserAccount() {
        return getSharedPreferences().getString(KEY_USER_ACCOUNT, null);
    }

    public static void saveUserToken(String token) {
        getSharedPreferences().edit().putString(KEY_USER_TOKEN, token).commit();
    }

    public static String getUserToken() {
        return getSharedPreferences().getString(KEY_USER_TOKEN, null);
    }

    static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }
}
