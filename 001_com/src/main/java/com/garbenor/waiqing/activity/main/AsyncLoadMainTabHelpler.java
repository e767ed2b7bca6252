package com.garbenor.waiqing.activity.main;

import com.garbenor.core.XApplication;

/**
 * For a tab whose showing is decided after the main screen loaded (e.g. by the login reply): the
 * decision is stored (readIsShow, saveIsShow), the tab loads when it is to show, and reloadTab
 * asks the main screen to load its tabs again when the decision changed.
 */
public abstract class AsyncLoadMainTabHelpler {
	
	private MainActivity.ReloadTabHandler mReloadTabHandler;
	private boolean mIsShowing;
	
	public MainTabInfo loadTab(MainActivity activity){
		mReloadTabHandler = activity.createReloadTabHandler();
		Boolean bShow = readIsShow();
		mIsShowing = bShow != null && bShow.booleanValue();
		return mIsShowing ? onLoadTab(activity) : null;
	}
	
	public void reloadTab(final boolean bShow){
		saveIsShow(bShow);
		XApplication.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if(mIsShowing != bShow && mReloadTabHandler != null){
					mReloadTabHandler.requestReloadTab();
				}
			}
		});
	}
	
	public abstract Boolean readIsShow();
	
	public abstract void saveIsShow(boolean bShow);
	
	public abstract MainTabInfo onLoadTab(MainActivity activity);
}
