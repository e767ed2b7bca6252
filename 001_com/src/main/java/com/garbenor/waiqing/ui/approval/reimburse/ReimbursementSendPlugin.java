/*
 * Chat send plugin for reimbursement: it passes "7" and the expense icon to its base, and on send
 * opens the fill activity.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.im.ui.FunctionSendPlugin;
import com.garbenor.waiqing.ui.attendance.R;

public class ReimbursementSendPlugin extends FunctionSendPlugin{

	public ReimbursementSendPlugin() {
		super("7", R.drawable.main_icon_3_expense);
	}
	
	@Override
	public void onSend(ChatActivity activity) {
		startFillActivity(activity);
	}
}
