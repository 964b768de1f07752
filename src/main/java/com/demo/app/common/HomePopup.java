/*
 * Shows a full-screen home popup over an Activity, dims that Activity's window while it is up and
 * routes taps on its images to other screens. showHomePhotoPopup builds the window, wires three
 * image clicks and then calls setWindowAlpha, which every dismissal path undoes by setting alpha
 * back to 1. The Context passed in must be an Activity because setWindowAlpha casts it.
 */
package com.demo.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.demo.app.bean.UserInfo;
import com.demo.app.ui.DisabilityAuthPhotoActivity;
import com.demo.app.ui.TeacherAuthActivity;
import com.demo.app.ui.UnitAuthActivity;
import com.demo.app.ui.UserAuthFailActivity;
import com.demo.app.ui.VideoActivity;
import com.sjin.sign.demo.R;

public final class HomePopup {

    public static void showHomePhotoPopup(final Context context, View view, final UserInfo.UserInfoModel model) {
        View popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_homephoto_layout, null, false);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // The dismiss listener restores opacity however the window is closed, including dismissals
        // not made through the close image.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                setWindowAlpha(context, 1f);
            }
        });
        View contentView = popupWindow.getContentView();
        ImageView img_banner = (ImageView) contentView.findViewById(R.id.img_home_banner);
        ImageView img_tip = (ImageView) contentView.findViewById(R.id.img_home_tip);
        ImageView img_close = (ImageView) contentView.findViewById(R.id.img_home_close);
        // The banner opens VideoActivity but leaves the popup showing.
        img_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(context, VideoActivity.class);
                context.startActivity(intent);
            }
        });
        img_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = null;
                // getIsPass() of -1 takes precedence over user type and opens the failure screen;
                // otherwise user types 1, 3 and 4 each map to their own auth screen.
                if (model.getIsPass() == -1) {
                    intent = new Intent(context, UserAuthFailActivity.class);
                    context.startActivity(intent);
                } else {
                    switch (model.getUserType()) {
                        case 1:
                            intent = new Intent(context, DisabilityAuthPhotoActivity.class);
                            break;
                        case 3:
                            intent = new Intent(context, TeacherAuthActivity.class);
                            break;
                        case 4:
                            intent = new Intent(context, UnitAuthActivity.class);
                            break;
                        default:
                    }
                    // other user types have no auth screen to open
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            }
        });
        img_close.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Sets the same alpha the dismiss listener sets, so the pair leaves the window at
                // 1 either way.
                popupWindow.dismiss();
                setWindowAlpha(context, 1f);
            }
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // CENTER gravity with offsets 0,0 centers the popup in the window holding the anchor view;
        // dimming to 0.4 happens only after it is shown.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        setWindowAlpha(context, 0.4f);
    }

    public static void setWindowAlpha(Context context, float alpha) {
        // Changes the alpha of the whole Activity window, fading everything behind the popup; a
        // non-Activity Context throws ClassCastException here.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
