// Stand-in for the NetEase IM SDK's LoginInfo: an account and its token (the stand-in cloud checks neither).
package com.netease.nimlib.sdk.auth;

public class LoginInfo {
    public LoginInfo(String account, String token) {
    }
}
