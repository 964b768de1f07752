// Stand-in for the NetEase video-call kit's AVChatKit: keeps the options and the user-info provider it is given.
package com.netease.nim.avchatkit;

import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.IUserInfoProvider;

public final class AVChatKit {
    private static AVChatOptions options;
    private static IUserInfoProvider userInfoProvider;

    public static void init(AVChatOptions avChatOptions) {
        options = avChatOptions;
    }

    public static void setUserInfoProvider(IUserInfoProvider provider) {
        userInfoProvider = provider;
    }
}
