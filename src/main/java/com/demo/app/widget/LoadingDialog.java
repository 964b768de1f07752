/*
 * A ProgressDialog subclass that adds nothing beyond its context constructor.
 */
package com.demo.app.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框(setMessage / show / dismiss)
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
