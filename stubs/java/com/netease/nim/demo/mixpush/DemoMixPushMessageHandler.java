// Stand-in for the NetEase IM demo kit's DemoMixPushMessageHandler: there is no push service here.
package com.netease.nim.demo.mixpush;

import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

public class DemoMixPushMessageHandler implements MixPushMessageHandler {
}
