package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.IDProtocol;

import java.util.HashMap;

/**
 * The comment editor of a screen: opened for an item (and optionally a comment answered),
 * giving the values of the comment to send, and reset after a send.
 */
public interface CommentEditActivityPlugin extends ActivityBasePlugin{
	public void startEditComment(IDProtocol id,Comment replyTo);
	public void resetEditComment();
	public HashMap<String, String> buildEditCommentValues();
}
