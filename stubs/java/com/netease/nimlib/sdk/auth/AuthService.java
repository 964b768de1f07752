// Stand-in for the NetEase IM SDK's AuthService: no cloud here; login answers success locally, logout does nothing.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public class AuthService {
    public InvocationFuture login(LoginInfo info) {
        return new InvocationFuture(info);
    }

    public void logout() {
    }
}
