package com.demo.app.widget;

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
        // the event. The detector must be assigned before the first touch.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    protected MyVerticalScrollView() {
        super(null);
    }
}
