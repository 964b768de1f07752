/*
 * Holds an AlertDialog.Builder variant whose message comes from a public field that is applied
 * only in create().
 */
package com.demo.app.widget;

import android.app.AlertDialog;
import android.content.Context;

public final class AlertDialogBuilder {

    /**
     * 确认对话框：设置message与按钮后create()
     */
    public static class ConfirmDialogBuilder extends AlertDialog.Builder {

        public String message;

        public ConfirmDialogBuilder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            // create() always applies the field, so it replaces any earlier setMessage call.
            setMessage(message);
            return super.create();
        }
    }
}
