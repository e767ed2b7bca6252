package com.garbenor.core;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Shows the no-result and fail views over the activity's content, below its title bar.
 */
public class SimpleActivityContentStatusViewProvider extends SimpleContentStatusViewProvider {
	
	private final Activity mActivity;
	
	public SimpleActivityContentStatusViewProvider(Activity activity){
		mActivity = activity;
	}
	
	@Override
	protected FrameLayout getContainer() {
		if(mActivity instanceof BaseActivity && ((BaseActivity)mActivity).getBaseScreen() != null){
			return ((BaseActivity)mActivity).mBaseScreen.getOverlayParent();
		}
		return (FrameLayout)mActivity.findViewById(android.R.id.content);
	}
}
