package com.garbenor.waiqing.ui.approval.applyfees;

import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.im.ui.FunctionSendPlugin;

/**
 * Chat send-panel entry that opens the expense fill screen.
 */
public class ApplyFeesSendPlugin extends FunctionSendPlugin{

	public ApplyFeesSendPlugin() {
		super("6");
	}

	@Override
	public void onSend(ChatActivity activity) {
		startFillActivity(activity);
	}
}
