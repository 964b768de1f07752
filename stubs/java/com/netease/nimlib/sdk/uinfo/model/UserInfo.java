// Stand-in for the NetEase IM SDK's UserInfo: a cloud user's card (nothing here reads it).
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
}
