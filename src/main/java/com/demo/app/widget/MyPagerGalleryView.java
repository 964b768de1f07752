/*
 * Endless, auto-advancing image banner built on Gallery, with a row of indicator dots. The caller
 * must fill the public fields, imageViews above all, before it uses updateIndicators,
 * startAutoScroll or PageAdapter, since each of them reads imageViews. PageAdapter repeats the
 * pages so positions wrap by modulo. A Timer posts to scrollHandler, which steps one page each
 * tick. onTouch pauses the timer and restarts it on release, and detaching from the window cancels
 * it.
 */
package com.demo.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.demo.app.common.ImageLoader;
import com.sjin.sign.demo.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 滑动广告view
 * 
 */
public class MyPagerGalleryView extends Gallery implements View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {
	public String[] imageUrls;
	public List<ImageView> imageViews;
	public String[] titles;
	public LinearLayout indicatorLayout;
	public int[] imageIds;
	/**
	 * Milliseconds between automatic steps; zero or less turns auto-scroll off.
	 */
	public int autoScrollInterval;// 自动轮播时间
	public int selectedDrawableRes;// 选中时指示器资源
	public int normalDrawableRes;// 正常时指示器资源
	/**
	 * currentIndex is the real page index, from 0 to size−1; oldIndex is the dot currently
	 * highlighted.
	 */
	private int currentIndex = 0;
	private int oldIndex = 0;
	/**
	 * Non-null only while auto-scroll runs, which also stops startAutoScroll from starting a
	 * second timer.
	 */
	private Timer timer;
	public TextView textView;

	public Context context;

	public MyPagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Every constructor stores context, and updateIndicators needs it to create the dot views.
	 */
	public MyPagerGalleryView(Context context) {
		super(context);
		this.context = context;
	}

	public MyPagerGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void updateIndicators() {
		// With fewer than two pages no dots are shown, and the indicator row collapses to zero
		// height.
		if (this.indicatorLayout != null && this.imageViews.size() < 2) {
			this.indicatorLayout.removeAllViews();
			this.indicatorLayout.getLayoutParams().height = 0;
		} else if (this.indicatorLayout != null) {
			this.indicatorLayout.removeAllViews();
			// Dot size and side margin scale with the row height: a 20-px row gives 14-px dots
			// with 8 px on each side.
			int dotSize = (int) (this.indicatorLayout.getLayoutParams().height * 0.7);
			int margin = (int) (this.indicatorLayout.getLayoutParams().height * 0.4);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);// 指示器尺寸
			layoutParams.setMargins(margin, 0, margin, 0);// 指示器之间的间距
			for (int i = 0; i < this.imageViews.size(); i++) {
				View view = new View(this.context);
				view.setLayoutParams(layoutParams);
				view.setBackgroundResource(this.normalDrawableRes);// 正常状态资源
				view.setPadding(5, 5, 5, 5);
				indicatorLayout.addView(view);
			}
			indicatorLayout.getChildAt(0).setBackgroundResource(selectedDrawableRes);// 选中状态资源
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;
		if (e2.getX() > e1.getX() + 50) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any other action pauses auto-scroll; returning false lets the Gallery still handle the
		// touch.
		if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
			this.startAutoScroll();
		} else {
			if (null != timer) {
				timer.cancel();
				timer = null;
			}
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Maps the virtual position to a page: position 12 with 5 pages is page 2.
		currentIndex = position % this.imageViews.size();

		if (this.indicatorLayout != null && imageViews.size() > 1) {
			this.indicatorLayout.getChildAt(oldIndex).setBackgroundResource(this.normalDrawableRes);
			this.indicatorLayout.getChildAt(currentIndex).setBackgroundResource(this.selectedDrawableRes);
			oldIndex = currentIndex;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null)
			listener.onPageClick(currentIndex);
	}

	public final class PageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// With one page or none the real count is returned, so nothing wraps; otherwise
			// Integer.MAX_VALUE makes the strip effectively endless.
			return imageViews.size() < 2 ? imageViews.size() : Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The same ImageView is returned for every position that maps to its page.
			return imageViews.get(position % imageViews.size());
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onScroll(null, null, 1, 0f);
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	};

	public OnPageClickListener listener;

	public void startAutoScroll() {
		if (null == timer && imageViews.size() > 1 && autoScrollInterval > 0) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					scrollHandler.sendMessage(scrollHandler.obtainMessage(1));
				}
			}, autoScrollInterval, autoScrollInterval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The timer runs on its own thread and would keep the view alive once it leaves the window.
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Receives the real page index, not the virtual adapter position.
	 */
	public static interface OnPageClickListener {
		public void onPageClick(int position);
	}

	ImageLoader imageLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.default_pic_1));
}
