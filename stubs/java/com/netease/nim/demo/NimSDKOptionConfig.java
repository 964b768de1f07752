// Stand-in for the NetEase IM demo kit's NimSDKOptionConfig: the stand-in SDK takes default options.
package com.netease.nim.demo;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

public final class NimSDKOptionConfig {
    public static SDKOptions getSDKOptions(Context context) {
        return new SDKOptions();
    }
}
