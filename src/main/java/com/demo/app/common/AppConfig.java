/*
 * Holds a lazily created single AppConfig instance and a static helper that initializes the Beta
 * upgrade module and then asks it to check for an upgrade.
 */
package com.demo.app.common;

import android.content.Context;

import com.tencent.bugly.beta.Beta;

public final class AppConfig {

    private AppConfig() {
    }

    public static final class InstanceHolder {
        final static private AppConfig instance = new AppConfig();

        static public AppConfig getInstance() {
            return instance;
        }
    }

    public static void initUpgrade(Context context, Boolean isDebug) {
        Beta.init(context, false);
        Beta.checkUpgrade(isDebug, false);
    }

}
