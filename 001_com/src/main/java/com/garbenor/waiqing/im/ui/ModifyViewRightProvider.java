/*
 * Outgoing counterpart of ModifyViewLeftProvider, with the same layout and delegate. It takes only
 * the user's own messages of the type and swaps each background for the drawable without the _l
 * suffix.
 */
package com.garbenor.waiqing.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.waiqing_core.R;

public class ModifyViewRightProvider extends ModifyViewLeftProvider{

	public ModifyViewRightProvider(int msgType,ModifyViewLeftProvider.ModifyUIDelegate delegate) {
		super(msgType,delegate);
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == mMsgType;
	}
	
	@Override
	public int getTaskFinishBackgroundResId(){
		return R.drawable.chat_form_agree;
	}
	
	@Override
	public int getTaskNotifyBackgroundResId(){
		return R.drawable.chat_form_disagree;
	}
	
	@Override
	public int getModifyBackgroundResId(){
		return R.drawable.chat_form_edit;
	}
}
