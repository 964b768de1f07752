/*
 * Shows two small popup menus beside a view, one for a comment tip with delete and copy, one with
 * like and comment. Each window is kept in a static field, built on first call with that call's
 * listener and options, and set back to null on every dismissal, so the next call builds it afresh
 * with new arguments. Calling while a window is still showing closes it instead. Both popups share
 * popupWidth and popupHeight, measured whenever a window is built and read when it is placed.
 */
package com.demo.app.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sjin.sign.demo.R;

public final class PopupHelper {

    static PopupWindow tipWindow;
    static PopupWindow moreWindow;
    private static int popupWidth;
    private static int popupHeight;

    public static void showTipPopup(final Context context, final View view, boolean hasRight, final TipMenuListener listener) {
        if (null == tipWindow) {
            final View popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.community_layout_tip, null, false);
            // hasRight is applied only while the window is being built; a call that finds
            // tipWindow already set keeps the earlier visibility.
            if (!hasRight) {
                popupView.findViewById(R.id.tv_comment_del).setVisibility(View.GONE);
            } else {
                popupView.findViewById(R.id.tv_comment_del).setVisibility(View.VISIBLE);
            }
            tipWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tipWindow.setBackgroundDrawable(new BitmapDrawable());
            tipWindow.setOutsideTouchable(true);
            tipWindow.setTouchable(true);
            tipWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    tipWindow = null;
                }
            });
            tipWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    // An outside tap closes the window and consumes the event, clearing the field
                    // directly as well as through the dismiss listener.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        tipWindow.dismiss();
                        tipWindow = null;
                        return true;
                    }
                    return false;
                }
            });
            // Measuring with UNSPECIFIED yields the popup's natural size before it is shown, which
            // the placement below needs.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWidth = popupView.getMeasuredWidth();
            popupHeight = popupView.getMeasuredHeight();
            View contentView = tipWindow.getContentView();
            final TextView del = (TextView) contentView.findViewById(R.id.tv_comment_del);
            final TextView copy = (TextView) contentView.findViewById(R.id.tv_comment_copy);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    listener.onDelete();
                    tipWindow.dismiss();
                    tipWindow = null;
                }
            });
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    listener.onCopy();
                    tipWindow.dismiss();
                    tipWindow = null;
                    ToastUtils.showToast(context, "");
                }
            });
        }
        if (tipWindow.isShowing()) {
            tipWindow.dismiss();
            tipWindow = null;
        } else {
            int y = view.getHeight();
            // showAsDropDown offsets from the anchor's bottom-left corner, so moving up by anchor
            // height plus popup height puts the popup just above the anchor. Example: anchor 48 px
            // and popup 100 px give -148, so the popup's bottom meets the anchor's top.
            int pos = -(y + popupHeight);
            tipWindow.showAsDropDown(view, 0, pos);
        }
    }

    public static void showMorePopup(final Context context, final View view, final MoreMenuListener listener) {
        if (null == moreWindow) {
            final View popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.community_layout_more, null, false);
            moreWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            moreWindow.setBackgroundDrawable(new BitmapDrawable());
            moreWindow.setOutsideTouchable(true);
            moreWindow.setTouchable(true);
            moreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    moreWindow = null;
                }
            });
            moreWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        moreWindow.dismiss();
                        moreWindow = null;
                        return true;
                    }
                    return false;
                }
            });
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWidth = popupView.getMeasuredWidth();
            popupHeight = popupView.getMeasuredHeight();
            View contentView = moreWindow.getContentView();
            final TextView like = (TextView) contentView.findViewById(R.id.like);
            final TextView comment = (TextView) contentView.findViewById(R.id.comment);
            // Lets the caller style the like item once, when the window is built, before any
            // click.
            listener.decorateLike(like);
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    listener.onLike(like);
                    moreWindow.dismiss();
                    moreWindow = null;
                }
            });
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    listener.onComment();
                    moreWindow.dismiss();
                    moreWindow = null;
                }
            });
        }
        if (moreWindow.isShowing()) {
            moreWindow.dismiss();
            moreWindow = null;
        } else {
            int y = view.getHeight();
            // Shifting left by the popup width places it beside the anchor on its left.
            int x = -popupWidth;
            int pos = -(y + popupHeight);
            // Halving the upward offset centers the popup vertically on the anchor: anchor 48 px
            // and popup 100 px give -74, so the popup spans from 74 px above to 26 px below the
            // anchor's bottom, putting its center 24 px above that bottom, at the anchor's center.
            moreWindow.showAsDropDown(view, x, pos / 2);
        }
    }

    public interface TipMenuListener {
        void onDelete();

        void onCopy();
    }

    public interface MoreMenuListener {
        void decorateLike(TextView like);

        /**
         * onLike receives the like view so the caller can update it in place.
         */
        void onLike(TextView like);

        void onComment();
    }
}
