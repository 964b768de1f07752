/*
 * GridView that measures tall enough to lay out all its rows and swallows move events, so inside a
 * scrolling parent it shows every item and never scrolls itself.
 */
package com.demo.app.widget;

import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a MeasureSpec,
		// whose top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Down and up events still reach the grid, so item taps keep working.
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		return super.dispatchTouchEvent(ev);
	}
}
