/*
 * Decides whether the main screen shows the management tab, based on the is_manage flag of each
 * login result. The flag is kept in memory and in the "show_manage" preference, so a value from an
 * earlier login is still there when the tab loads. onLoadTab records whether the tab is showing
 * and keeps a reload handler. When a later login changes the flag, a tab reload is posted to the
 * main thread.
 */
package com.garbenor.waiqing.ui.managereport;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.LoginResultHandlePlugin;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityTabPlugin;
import com.garbenor.waiqing.activity.main.MainTabInfo;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing_core.R;

public class ManageReportManager implements MainActivityTabPlugin,
		LoginResultHandlePlugin {
	// 是否启用管理报表设置入口，默认开启
	public static boolean UseManageSet = true;

	private boolean mIsManageShowing;
	/**
	 * Null means the flag has not been read yet; isShowManage then loads it from preferences,
	 * defaulting to false.
	 */
	private Boolean mIsManage;
	private MainActivity.ReloadTabHandler mReloadTabHandler;

	@Override
	public MainTabInfo onLoadTab(MainActivity activity) {
		mReloadTabHandler = activity.createReloadTabHandler();
		mIsManageShowing = isShowManage();
		// Returning null leaves the tab off the main screen.
		return mIsManageShowing ? new MainTabInfo(ManageReportActivity.class,
				activity.getString(R.string.offline_manage),
				R.drawable.selector_tab_icon_admin, 10) : null;
	}

	public boolean isShowManage() {
		if (mIsManage == null)
			mIsManage = WQSharedPreferenceDefine.getBooleanValue("show_manage",
					false);
		return mIsManage;
	}

	@Override
	public void onHandleLoginResult(LoginResult result, boolean bAutoLogin) {
		mIsManage = result.is_manage;
		WQSharedPreferenceDefine.setBooleanValue("show_manage", mIsManage);
		// The check is repeated inside the Runnable because onLoadTab can change mIsManageShowing
		// before it runs. The handler is null if onLoadTab has not run yet.
		if (mIsManageShowing != mIsManage) {
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mIsManageShowing != mIsManage) {
						if (mReloadTabHandler != null) {
							mReloadTabHandler.requestReloadTab();
						}
					}
				}
			});
		}
	}
}
