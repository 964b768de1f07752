// Stand-in for the NetEase IM SDK's SDKOptions: the stand-in SDK has no options.
package com.netease.nimlib.sdk;

public class SDKOptions {
}
