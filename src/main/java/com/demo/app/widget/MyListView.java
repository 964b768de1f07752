/*
 * ListView that measures its full content height, so inside a scrolling parent every row is laid
 * out and the list does not scroll on its own.
 */
package com.demo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

/**
 * 可重写onMeasure方法让listview显示全部列表项
 * 
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with MAX_VALUE >> 2 lets the list take as much height as its rows need, and the
		// shift keeps the size clear of the two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		Log.v("expandSpec", expandSpec + "");
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
