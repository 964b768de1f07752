// Stand-in for the NetEase IM SDK's RequestCallback: the answer of a request.
package com.netease.nimlib.sdk;

public interface RequestCallback {
    void onSuccess(Object param);

    void onFailed(int code);

    void onException(Throwable exception);
}
