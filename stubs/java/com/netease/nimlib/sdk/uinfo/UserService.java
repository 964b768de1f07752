// Stand-in for the NetEase IM SDK's UserService: no cloud user cache here, so no user is known.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class UserService {
    public UserInfo getUserInfo(String account) {
        return null;
    }
}
