package com.garbenor.waiqing.ui.a.tabbutton;

import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.a.comment.CommentViewVisiblePlugin;
import com.garbenor.waiqing_core.R;

/**
 * Hides the tab button bar while the comment editor shows, unless told to keep it.
 */
public class TabButtonViewCommentPlugin extends ActivityPlugin<BaseActivity> implements CommentViewVisiblePlugin{
	
	private boolean mShowWhenComment;
	
	public TabButtonViewCommentPlugin(boolean showWhenComment){
		mShowWhenComment = showWhenComment;
	}

	@Override
	public void onCommentViewVisibleChange(boolean visible) {
		View v = mActivity.findViewById(R.id.hlv);
		if(v != null){
			v.setVisibility(visible && !mShowWhenComment ? View.GONE : View.VISIBLE);
		}
	}
}
