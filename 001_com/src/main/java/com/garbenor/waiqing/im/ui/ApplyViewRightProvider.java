/*
 * Renders the same apply messages as ApplyViewLeftProvider, but for messages the current user
 * sent, on a gray form instead of green.
 */
package com.garbenor.waiqing.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.waiqing_core.R;

public class ApplyViewRightProvider extends ApplyViewLeftProvider{

	public ApplyViewRightProvider(int msgType,ApplyViewUIDelegate delegate) {
		super(msgType,delegate);
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		// Reads the type through getMsgType because the parent's field is private.
		return message.isFromSelf() && message.getType() == getMsgType();
	}

	@Override
	protected void onSetContentViewBackground(ApplyViewHolder viewHolder,XMessage m) {
		viewHolder.mContentView.setBackgroundResource(R.drawable.chat_form_gray);
	}
}
