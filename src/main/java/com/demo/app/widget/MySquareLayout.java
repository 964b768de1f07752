/*
 * Keeps the layout square: it first takes its own size from the parent's specs, then measures
 * itself and its children again with the measured width as an exact spec for both sides, so the
 * height follows the width.
 */
package com.demo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Implement a layout to keep the width and height are equal.
 */
public class MySquareLayout extends LinearLayout {
    public MySquareLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MySquareLayout(
            final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(
            final int widthMeasureSpec, final int heightMeasureSpec) {
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        final int flag = View.MeasureSpec.EXACTLY;
        final int childWidthSize = this.getMeasuredWidth();
        final int childHeightSize = this.getMeasuredHeight();
        // For example, a width spec of AT_MOST 480 gives EXACTLY 480 for width and height alike.
        int make = View.MeasureSpec.makeMeasureSpec(childWidthSize, flag);
        super.onMeasure(make, make);
    }
}
