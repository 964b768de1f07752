/*
 * Holds one AppManager and an app-wide Activity stack; both are created together on the first
 * getInstance call, so activityStack stays null until then.
 */
package com.demo.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理
 */
public final class AppManager {

    public static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
            activityStack = new Stack<Activity>();
        }
        return instance;
    }
}
