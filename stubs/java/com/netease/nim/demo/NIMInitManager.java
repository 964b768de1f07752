// Stand-in for the NetEase IM demo kit's NIMInitManager: no cloud observers to register here.
package com.netease.nim.demo;

public final class NIMInitManager {
    private static final NIMInitManager INSTANCE = new NIMInitManager();

    public static NIMInitManager getInstance() {
        return INSTANCE;
    }

    public void init(boolean register) {
    }
}
