/*
 * Location entry in the chat send menu. Tapping it opens SendMyLocationActivity for a result, and
 * the returned coordinates and place text become a new message sent through the chat activity.
 */
package com.garbenor.waiqing.im.ui;

import android.content.Intent;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.im.ui.activity.SendMyLocationActivity;
import com.garbenor.waiqing_core.R;

public class LocationSendPlugin extends SendPlugin{

	public LocationSendPlugin(){
		super(XApplication.getApplication().getString(R.string.location),
				R.drawable.main_icon_chat_location);
	}
	
	@Override
	public void onSend(ChatActivity activity) {
		SendMyLocationActivity.launchForResult(activity, getRequestCode());
	}

	@Override
	public boolean useActivityResult() {
		return true;
	}

	@Override
	protected void onActivityResult(ChatActivity activity, Intent data) {
		super.onActivityResult(activity, data);
		XMessage xm = null;
		// Missing extras fall back to 0 for both coordinates; note that setLocation below takes
		// latitude first.
		double lng = data.getDoubleExtra("lng", 0);
		double lat = data.getDoubleExtra("lat", 0);
		String location = data.getStringExtra("location");
		// 6 is the location message type
		xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 6);
		xm.setLocation(lat, lng);
		xm.setContent(location);
		
		activity.requestSendMessage(xm, true);
	}

}
