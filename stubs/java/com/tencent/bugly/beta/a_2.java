// Stand-in for the Bugly upgrade service (under the names the app calls): the settings it is given, and an
// upgrade check that finds no newer version, so nothing visible happens.
package com.tencent.bugly.beta;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    public static boolean N;
    public static boolean E;
    public static long D;
    public static int H;
    public static int G;
    public static int I;
    public static File J;
    public static boolean F;
    public static boolean U;
    public static List<Class<?>> O = new ArrayList<Class<?>>();

    public static void a(Context context, boolean isManual) {
    }

    public static void a(boolean isManual, boolean isSilence) {
    }
}
