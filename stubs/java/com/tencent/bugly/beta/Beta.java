// Stand-in for the Bugly upgrade service: the settings it is given, and an upgrade check that finds no newer
// version, so nothing visible happens.
package com.tencent.bugly.beta;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Beta {
    public static boolean autoInit;
    public static boolean autoCheckUpgrade;
    public static long initDelay;
    public static int largeIconId;
    public static int smallIconId;
    public static int defaultBannerId;
    public static File storageDir;
    public static boolean showInterruptedStrategy;
    public static boolean enableNotification;
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<Class<? extends Activity>>();

    public static void init(Context context, boolean isDebug) {
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
