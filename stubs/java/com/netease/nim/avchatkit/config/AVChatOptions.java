// Stand-in for the NetEase video-call kit's AVChatOptions: the call screen's settings.
package com.netease.nim.avchatkit.config;

import android.app.Activity;
import android.content.Context;

public abstract class AVChatOptions {
    public Class<? extends Activity> entranceActivity;
    public int notificationIconRes;

    public abstract void logout(Context context);
}
