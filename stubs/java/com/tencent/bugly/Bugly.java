// Stand-in for the Bugly crash-report service's entry: no report cloud here, so init does nothing.
package com.tencent.bugly;

import android.content.Context;

public final class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
    }
}
