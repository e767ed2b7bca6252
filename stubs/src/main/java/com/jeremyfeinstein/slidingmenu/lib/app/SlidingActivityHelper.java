/*
 * Replacement of SlidingMenu's activity helper (com.jeremyfeinstein.slidingmenu.lib.app), written
 * from the app's callers: it takes the activity's registered content view (or, with a sliding
 * action bar, the whole window content) into a SlidingMenu over the behind view once the
 * activity is created, keeps the menu's open state across a restart and closes the menu on back.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

	private static final String KEY_MENU_OPEN = "SlidingActivityHelper.open";

	private final Activity mActivity;
	private SlidingMenu mSlidingMenu;
	private View mViewAbove;
	private View mViewBehind;
	private boolean mSlidingActionBarEnabled = true;
	private boolean mOnPostCreateCalled;

	public SlidingActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		mSlidingMenu = new SlidingMenu(mActivity);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		if (mViewBehind == null || mViewAbove == null) {
			throw new IllegalStateException("Both setBehindContentView must be called "
					+ "in onCreate in addition to setContentView.");
		}
		mOnPostCreateCalled = true;
		View slid = mViewAbove;
		if (mSlidingActionBarEnabled) {
			ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
			slid = decor.getChildAt(0);
		}
		ViewGroup parent = (ViewGroup) slid.getParent();
		int index = parent.indexOfChild(slid);
		LayoutParams params = slid.getLayoutParams();
		parent.removeViewAt(index);
		mSlidingMenu.setContent(slid);
		parent.addView(mSlidingMenu, index, params);

		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_OPEN)) {
			mSlidingMenu.showMenu();
		}
	}

	/** Whether the title bar slides with the content; only before onPostCreate. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		if (mOnPostCreateCalled) {
			throw new IllegalStateException("enableSlidingActionBar must be called in onCreate.");
		}
		mSlidingActionBarEnabled = slidingActionBarEnabled;
	}

	public View findViewById(int id) {
		return mSlidingMenu == null ? null : mSlidingMenu.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_MENU_OPEN, mSlidingMenu.isMenuShowing());
	}

	public void registerAboveContentView(View v, LayoutParams params) {
		mViewAbove = v;
	}

	public void setBehindContentView(View view, LayoutParams layoutParams) {
		mViewBehind = view;
		mSlidingMenu.setMenu(mViewBehind);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/** The menu has one side only, so the secondary menu is that one. */
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return false;
	}
}
