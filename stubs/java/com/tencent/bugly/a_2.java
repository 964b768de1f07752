// Stand-in for the Bugly crash-report service's entry (under the name the app calls): no report cloud here, so init does nothing.
package com.tencent.bugly;

import android.content.Context;

public final class a_2 {
    public static void a(Context context, String appId) {
    }
}
