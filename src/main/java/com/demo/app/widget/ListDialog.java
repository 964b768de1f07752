/*
 * Offers two static helpers that build and show an AlertDialog at once. One shows a titled item
 * list and reports the text of the tapped item. The other asks for delete confirmation and calls
 * back only on the positive button.
 */
package com.demo.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 选择列表对话框与确认对话框
 */
public final class ListDialog {

    public interface ChoiceListener {
        void onChoice(String choice);
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    /** 显示选项列表，点击后把所选文字交给listener */
    public static void show(Context context, String title, final String[] items, final ChoiceListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item in items, so the listener gets
                        // that same string.
                        listener.onChoice(items[which]);
                    }
                }).show();
    }

    /** 删除确认：点"确定"后调用callback */
    public static void show(Context context, String title, final ConfirmCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage("确定删除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
