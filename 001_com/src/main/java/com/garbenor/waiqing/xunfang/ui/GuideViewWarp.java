/*
 * Adds one full-screen translucent black overlay to the activity on first use and stacks guide
 * layouts inside it, each keyed by its layout id. hide removes one guide and hides the overlay
 * once it has no children.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

/**
 * 用于显示各种引导动画，本类可以显示多个引导图,设置一个吞噬View用于取消所有引导图
 *
 */
public class GuideViewWarp {
	private Activity mActivity;
	FrameLayout mContentView;
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, View> mMapIdToView = new HashMap<Integer, View>();
	View.OnClickListener mOnClickListener;
	
	/**
	 * 
	 * @param activity 包含此引导图的Activity
	 * @param l 吞噬View所用的Click监听器
	 */
	public GuideViewWarp(Activity activity,View.OnClickListener l) {
		mActivity = activity;
		mOnClickListener = l;
	}
	
	/**
	 * 
	 * @param layoutId 引导图资源
	 * @param lp 引导图显示位置
	 */
	public void show(int layoutId, FrameLayout.LayoutParams lp) {
		// Later calls reuse the same overlay, so guides stack on top of each other.
		if (mContentView == null) {
			mContentView = new FrameLayout(mActivity);
			mContentView.setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#9D000000")));
			mContentView.setOnClickListener(mOnClickListener);
			mContentView.setVisibility(View.GONE);
			mActivity.addContentView(mContentView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		View v = SystemUtils.inflate(mActivity, layoutId);
		if (lp != null) {
			mContentView.addView(v, lp);
		} else {
			mContentView.addView(v);
		}
		mContentView.setVisibility(View.VISIBLE);
		// Showing the same layout id twice keeps only the newest view in the map, so hide then
		// removes just that one.
		mMapIdToView.put(layoutId, v);
	}

	/**
	 * Requires an earlier show; before that mContentView is null.
	 */
	public void hide(int resId) {
		mContentView.removeView(mMapIdToView.get(resId));
		if (mContentView.getChildCount() == 0) {
			mContentView.setVisibility(View.GONE);
		}
	}

	public void hideAll() {
		mContentView.removeAllViews();
		mContentView.setVisibility(View.GONE);
	}
}
