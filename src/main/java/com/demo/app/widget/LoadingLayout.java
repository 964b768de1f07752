/*
 * Header view for pull-to-refresh that switches its title, arrow, spinner and time text between
 * pull, release, refreshing and pull-back states. The owner calls the show methods as the gesture
 * moves. The arrow flips to -180 degrees on release and back on pull-back, and both animations
 * fill after, so it holds its end angle between calls. The texts and the arrow direction are set
 * in the constructor and never change afterwards.
 */
package com.demo.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sjin.sign.demo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadingLayout extends FrameLayout {

	/**
	 * Linear 150 ms half turns around the arrow's center.
	 */
	private final Animation rotateUp;
	private final Animation rotateDown;
	private final ImageView arrowView;
	private final ProgressBar progressBar;
	private final TextView timeView;
	private final TextView titleView;
	private String pullText;
	private String releaseText;
	private String refreshingText;
	private boolean showTime = true;
	private long lastRefreshTime = -1;
	private final String timeFormat = "MM-dd HH:mm";

	public LoadingLayout(Context context, final int mode, final boolean showTime, final String releaseText, final String pullText, final String refreshingText) {
		super(context);

		// Inflating with this as the root attaches the header views to this layout and returns it,
		// so the lookups below search this layout.
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		titleView = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		timeView = (TextView) header.findViewById(R.id.pull_to_refresh_time);

		arrowView = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);

		final LinearInterpolator interpolator = new LinearInterpolator();
		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(interpolator);
		rotateUp.setDuration(150);
		rotateUp.setFillAfter(true);

		rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(interpolator);
		rotateDown.setDuration(150);
		rotateDown.setFillAfter(true);

		this.showTime = showTime;
		this.releaseText = releaseText;
		this.pullText = pullText;
		this.refreshingText = refreshingText;

		// Mode 2 shows the up arrow; any other value shows the down arrow.
		switch (mode) {
			case 2:
				arrowView.setImageResource(R.drawable.pulltorefresh_up_arrow);
				break;
			default:
				arrowView.setImageResource(R.drawable.pulltorefresh_down_arrow);
				break;
		}

		if (!this.showTime) {
			timeView.setVisibility(View.GONE);
		} else {
			timeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves any arrow rotation and the time text as they are.
	 */
	public final void showPullState() {
		titleView.setText(pullText);

		arrowView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public final void showReleaseState() {
		titleView.setText(releaseText);

		// Clearing first drops any running or filled rotation before the flip starts.
		arrowView.clearAnimation();
		arrowView.startAnimation(rotateUp);
		// The time text records when this state was reached, not when a refresh finished.
		timeView.setText(this.getResources().getString(R.string.pull_to_refresh_last_time) + formatNow());
	}

	public final void showRefreshingState() {
		titleView.setText(refreshingText);

		// Clearing the filled rotation before hiding the arrow means it reappears unrotated in a
		// later pull state.
		arrowView.clearAnimation();

		arrowView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public final void showPullBackState() {
		titleView.setText(pullText);

		arrowView.clearAnimation();
		arrowView.startAnimation(rotateDown);

		Date now = new Date(System.currentTimeMillis());
		timeView.setText(this.getResources().getString(R.string.pull_to_refresh_last_time) + formatNow());
	}

	/**
	 * Current time as year-month-day hour:minute:second in the default locale.
	 */
	private static String formatNow() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
	}
}
