// Stand-in for the NetEase IM SDK's MixPushMessageHandler: there is no push service here.
package com.netease.nimlib.sdk.mixpush;

public interface MixPushMessageHandler {
}
