// Stand-in for the NetEase IM demo kit's UserPreferences: the notification switch, kept in SharedPreferences.
package com.netease.nim.demo.config.preference;

public final class UserPreferences {
    public static boolean getNotificationToggle() {
        return Preferences.getSharedPreferences().getBoolean("KEY_NOTIFICATION_TOGGLE", false);
    }
}
