package com.garbenor.common;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

/**
 * Closes the activity after the handled event succeeded.
 */
public class SucuessFinishActivityEventHandler implements BaseActivity.ActivityEventHandler{

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			activity.finish();
		}
	}
}
