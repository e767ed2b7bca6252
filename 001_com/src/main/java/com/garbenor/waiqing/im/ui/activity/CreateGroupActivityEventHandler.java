/*
 * On a successful event, reads "group_id" and "group_name" from the returned JSONObject, opens
 * chat type 2 and closes the activity. A failed event is ignored.
 */
package com.garbenor.waiqing.im.ui.activity;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.ui.ActivityType;

import org.json.JSONObject;

public class CreateGroupActivityEventHandler implements BaseActivity.ActivityEventHandler {

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			final JSONObject jo = event.findReturnParam(JSONObject.class);
			// A missing key or a missing JSON object throws inside this try. The exception is
			// printed and the activity stays open.
			try {
				String group_id = jo.getString("group_id");
				String group_name = jo.getString("group_name");
				ActivityType.launchChatActivity(activity, 2, 
						group_id, group_name);
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
