/*
 * isShowComment is asked once per item. An item that is not a BaseItem always shows its comments;
 * a BaseItem shows them only while isDraft returns false.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.BaseActivity;

/**
 * Shows the comments of every item, except on draft lists.
 */
public class SimpleCommentAdapterCallback<T> implements ListCommentPlugin.CommentAdapterCallback<T>{
	
	protected BaseActivity mActivity;
	
	public SimpleCommentAdapterCallback(BaseActivity activity){
		mActivity = activity;
	}

	@Override
	public boolean isShowComment(T t) {
		return !(t instanceof com.garbenor.waiqing.activity.fun.BaseItem) 
				|| !((com.garbenor.waiqing.activity.fun.BaseItem)t).isDraft();
	}
}
