package com.garbenor.waiqing.xunfang.ui;

import android.app.Activity;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing_xunfang.R;

/**
 * The screen of the patrol module's forms: the common screen with the module's dark blue title
 * bar.
 */
public class XFScreen extends ActivityScreen{

	public XFScreen(Activity activity, BaseActivity.BaseAttribute ba) {
		super(activity, ba);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(mViewTitle != null){
			mViewTitle.setBackgroundColor(mContext.getResources().getColor(R.color.xunfang_blue_dark));
		}
	}
}
