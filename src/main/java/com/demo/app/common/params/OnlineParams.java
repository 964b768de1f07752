/*
 * init has an empty body, so calling it has no effect.
 */
package com.demo.app.common.params;

/**
 * 在线参数：应用启动时初始化。当前没有任何页面读取在线参数，因此初始化不做任何事。
 */
public final class OnlineParams {

    public static void init() {
    }
}
