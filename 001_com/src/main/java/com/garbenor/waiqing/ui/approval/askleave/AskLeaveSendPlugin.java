package com.garbenor.waiqing.ui.approval.askleave;

import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.im.ui.FunctionSendPlugin;

/**
 * Chat send-panel entry that opens the leave fill screen.
 */
public class AskLeaveSendPlugin extends FunctionSendPlugin{

	public AskLeaveSendPlugin() {
		super("2");
	}

	@Override
	public void onSend(ChatActivity activity) {
		startFillActivity(activity);
	}
}
