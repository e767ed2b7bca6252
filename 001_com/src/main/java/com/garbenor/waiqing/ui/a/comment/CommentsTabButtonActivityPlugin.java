/*
 * Adds a latest-comments button to an activity's tab bar and opens the configured comment screen
 * when that button is tapped. Attaching the plugin adds the button and also registers an
 * unread-count plugin keyed by the same label.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonUnreadActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class CommentsTabButtonActivityPlugin extends ActivityPlugin<BaseActivity> implements TabButtonClickActivityPlugin{
	
	private TabButtonAdapter	mAdapter;
	private Class<?> 			mCommentActivityClass;

	public CommentsTabButtonActivityPlugin(TabButtonAdapter adapter) {
		mAdapter = adapter;
	}
	
	public CommentsTabButtonActivityPlugin setCommentActivityClass(Class<?> cls){
		mCommentActivityClass = cls;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mAdapter.addItem(R.string.latest_comments, R.drawable.tab_btn_chat);
		
		activity.registerPlugin(new TabButtonUnreadActivityPlugin(mAdapter, 
				activity.getString(R.string.latest_comments)));
	}

	/**
	 * Tabs are matched by their label text. Returns true when the click is handled here and false
	 * for any other tab. The screen class is passed to launchActivity as is, so set it before
	 * clicks arrive.
	 */
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo tbi) {
		if (tbi.getId().equals(WUtils.getString(R.string.latest_comments))) {
			SystemUtils.launchActivity(mActivity, mCommentActivityClass);
			return true;
		}
		return false;
	}

}
