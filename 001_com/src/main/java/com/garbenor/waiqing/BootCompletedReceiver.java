package com.garbenor.waiqing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

/**
 * When the phone has started and a user is logged in, starts the IM service again.
 */
public class BootCompletedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(IMKernel.canLogin()){
			XApplication.runOnBackground(new Runnable() {
				@Override
				public void run() {
					IMKernel.getInstance().requestStartIM();
				}
			});
		}
	}
}
