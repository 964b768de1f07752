package com.demo.app.common;

import android.content.Context;

public final class AppConfig {

    private AppConfig() {
        super();
    }

    public static final class InstanceHolder {
        final static private AppConfig instance = new AppConfig();

        static public AppConfig getInstance() {
            return instance;
        }
    }

    public static void initUpgrade(Context context, Boolean isDebug) {
        com.tencent.bugly.beta.a_2.a(context, false);
        com.tencent.bugly.beta.a_2.a(isDebug.booleanValue(), false);
    }

}
