/*
 * Reloads a WebViewActivity on resume when its last load failed or is older than the time limit.
 * In web-login mode it pushes the WebLogin event instead of reloading; the constructor registers a
 * SimpleRunner for that event.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.WebViewActivity;

public class WebViewOvertimeRefreshActivityPlugin extends ActivityPlugin<WebViewActivity> {

	private boolean	mIsWebLogin;
	/**
	 * 30 * 60 * 1000 = 1,800,000, which is 30 minutes if read as milliseconds; compared against
	 * getLoadTimeElapsed().
	 */
	private long 	mOverTime = 30 * 60 * 1000;
	
	public WebViewOvertimeRefreshActivityPlugin() {
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.WebLogin, new SimpleRunner(URLUtils.WebLogin));
	}
	
	public WebViewOvertimeRefreshActivityPlugin setOverTime(long ot){
		mOverTime = ot;
		return this;
	}
	
	public WebViewOvertimeRefreshActivityPlugin setIsWebLogin(boolean b){
		mIsWebLogin = b;
		return this;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		if(mActivity.isReceivedError() || mActivity.getLoadTimeElapsed() > mOverTime){
			if(mIsWebLogin){
				AndroidEventManager.getInstance().pushEvent(URLUtils.WebLogin, new Object[0]);
			}else{
				mActivity.refresh();
			}
		}
	}

}
