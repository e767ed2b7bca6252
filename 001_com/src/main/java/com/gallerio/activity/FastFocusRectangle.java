/*
 * Adds click blocking and timing to the focus frame. showStart cancels any pending clear, makes
 * every bound view unclickable and shows the focusing background. showEnd shows success or
 * failure, makes the views clickable again and schedules clear after SHOW_END_TIME ms. clear
 * cancels that schedule, restores the views and removes the background. Only one clear is pending
 * at a time, because each call removes the old one before posting.
 */
package com.gallerio.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 点对焦框：对焦期间绑定的View不可点击，结果显示片刻后自动清除
 */
public class FastFocusRectangle extends FocusRectangle {

	private static final long SHOW_END_TIME = 800L;

	private final List<View> unclickViews = new ArrayList<View>();

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};

	public FastFocusRectangle(Context context) {
		super(context);
	}

	public FastFocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addBindUnclickView(View v) {
		// Null and views already bound are ignored, so each view is toggled once per call.
		if (v != null && !unclickViews.contains(v)) {
			unclickViews.add(v);
		}
	}

	public void removeBindUnclickView(View v) {
		unclickViews.remove(v);
	}

	@Override
	public void showStart() {
		removeCallbacks(clearRunnable);
		setBindViewsClickable(false);
		super.showStart();
	}

	public void showEnd(boolean success) {
		if (success) {
			showSuccess();
		} else {
			showFail();
		}
		setBindViewsClickable(true);
		removeCallbacks(clearRunnable);
		postDelayed(clearRunnable, SHOW_END_TIME);
	}

	@Override
	public void clear() {
		removeCallbacks(clearRunnable);
		setBindViewsClickable(true);
		super.clear();
	}

	private void setBindViewsClickable(boolean clickable) {
		for (View v : unclickViews) {
			v.setClickable(clickable);
		}
	}
}
