package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Told when the comment editor is shown or hidden.
 */
public interface CommentViewVisiblePlugin extends ActivityBasePlugin{
	public void onCommentViewVisibleChange(boolean visible);
}
