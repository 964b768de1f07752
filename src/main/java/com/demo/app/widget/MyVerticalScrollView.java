package com.demo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 仅当ScrollView自身要拦截且手势检测器处理了该事件时才拦截触摸事件。
 */
public class MyVerticalScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when ScrollView would intercept and the gesture detector also handles
        // the event, that is, when the drag is more vertical than horizontal.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    public MyVerticalScrollView(Context context) {
        this(context, null);
    }

    public MyVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return Math.abs(distanceY) > Math.abs(distanceX);
            }
        });
    }
}
