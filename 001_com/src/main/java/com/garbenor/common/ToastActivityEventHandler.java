/*
 * Plugs into BaseActivity event handling: a succeeded event pops a short toast, a failed one shows
 * nothing.
 */
package com.garbenor.common;

import android.widget.Toast;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

/**
 * Shows a toast after the handled event succeeded.
 */
public class ToastActivityEventHandler implements BaseActivity.ActivityEventHandler{
	
	/**
	 * A string resource id, resolved by Toast.makeText against the activity.
	 */
	private int mTextId;
	
	public ToastActivityEventHandler(int textId){
		mTextId = textId;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			Toast.makeText(activity, mTextId, Toast.LENGTH_SHORT).show();
		}
	}
}
