/*
 * Click handler that dismisses a popup and restores full window opacity; HomePopup.setWindowAlpha
 * casts the context to Activity, so it must be one.
 */
package com.demo.app.common;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public final class DismissClickListener implements View.OnClickListener {

    final PopupWindow window;
    final Context context;

    public DismissClickListener(PopupWindow window, Context context) {
        this.window = window;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        window.dismiss();
        HomePopup.setWindowAlpha(context, 1f);
    }
}
