/*
 * Click handler that runs a HomePopup.ConfirmListener and then dismisses the popup window it was
 * given, so the callback fires while the window is still open.
 */
package com.demo.app.common;

import android.view.View;
import android.widget.PopupWindow;

public final class ConfirmClickListener implements View.OnClickListener {

    final HomePopup.ConfirmListener listener;
    final PopupWindow window;

    public ConfirmClickListener(HomePopup.ConfirmListener listener, PopupWindow window) {
        this.listener = listener;
        this.window = window;
    }

    @Override
    public final void onClick(View v) {
        listener.onConfirm();
        window.dismiss();
    }
}
