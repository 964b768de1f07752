// Stand-in for the NetEase IM SDK's NIMPushClient: there is no push service here, so registering does nothing.
package com.netease.nimlib.sdk.mixpush;

public final class NIMPushClient {
    public static void registerMixPushMessageHandler(MixPushMessageHandler handler) {
    }
}
