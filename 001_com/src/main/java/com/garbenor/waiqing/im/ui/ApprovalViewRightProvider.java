/*
 * Approval rendering for messages the current user sent; only the accept test differs, reading the
 * protected mMsgType.
 */
package com.garbenor.waiqing.im.ui;

import com.garbenor.im.XMessage;

public class ApprovalViewRightProvider extends ApprovalViewLeftProvider{

	public ApprovalViewRightProvider(int msgType,ApprovalUIDelegate delegate){
		super(msgType,delegate);
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == mMsgType;
	}
}
