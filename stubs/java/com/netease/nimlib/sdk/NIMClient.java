// Stand-in for the NetEase IM SDK's NIMClient: no cloud here; init and notifications do nothing, getService hands out the local services.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.UserService;

public final class NIMClient {
    private static final AuthService AUTH_SERVICE = new AuthService();
    private static final UserService USER_SERVICE = new UserService();

    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(clazz == AuthService.class ? AUTH_SERVICE : USER_SERVICE);
    }

    public static void toggleNotification(boolean on) {
    }
}
