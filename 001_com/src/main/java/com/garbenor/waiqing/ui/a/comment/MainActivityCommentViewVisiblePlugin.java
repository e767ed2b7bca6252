package com.garbenor.waiqing.ui.a.comment;

import android.app.Activity;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

/**
 * For a screen shown as a tab of the main screen: hides the main screen's tab bar while the
 * comment editor shows, so the editor sits at the bottom.
 */
public class MainActivityCommentViewVisiblePlugin extends ActivityPlugin<BaseActivity> implements CommentViewVisiblePlugin{

	@Override
	public void onCommentViewVisibleChange(boolean visible) {
		Activity parent = mActivity.getParent();
		if(parent != null){
			View tabs = parent.findViewById(android.R.id.tabs);
			if(tabs != null){
				tabs.setVisibility(visible ? View.GONE : View.VISIBLE);
			}
		}
	}
}
