/*
 * A chat send-panel button, built with id "3" and the travel icon; tapping it opens the fill
 * screen through startFillActivity.
 */
package com.garbenor.waiqing.ui.approval.travel;

import com.garbenor.im.ui.ChatActivity;
import com.garbenor.waiqing.im.ui.FunctionSendPlugin;
import com.garbenor.waiqing.ui.attendance.R;

public class TravelSendPlugin extends FunctionSendPlugin{

	public TravelSendPlugin() {
		super("3", R.drawable.main_icon_1_travel);
	}

	@Override
	public void onSend(ChatActivity aActivity) {
		startFillActivity(aActivity);
	}

}
