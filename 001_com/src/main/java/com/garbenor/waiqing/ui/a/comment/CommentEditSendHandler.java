package com.garbenor.waiqing.ui.a.comment;

/**
 * Sends the comment an editor built: id is the item commented on, replyId the comment answered
 * or null.
 */
public interface CommentEditSendHandler{
	public void onSendComment(String id,String replyId,CommentEditActivityPlugin ap);
}
