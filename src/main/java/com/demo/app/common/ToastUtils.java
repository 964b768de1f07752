/*
 * Shows short toast messages through one reused Toast, so each new message replaces the current
 * text rather than queuing another toast.
 */
package com.demo.app.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast-显示工具类
 */

public final class ToastUtils {
    /**
     * 当前的信息提示窗体
     */
    private static Toast toast;

    /**
     * @param context 上下文
     * @param text    需要显示的提示信息
     */
    public static void showToast(Context context, String text) {
        if (context != null) {
            if (toast == null) {
                // The first non-null context is kept by the toast and used for every later
                // message; a null context shows nothing.
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }

            if (toast != null) {
                toast.show();
            }
        }
    }
}
