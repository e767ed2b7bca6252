/*
 * Whenever it receives a broadcast and IMKernel.canLogin() is true, calls onBootShutdown on every
 * manager registered as a BootShutdownPlugin.
 */
package com.garbenor.waiqing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

public class BootShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(IMKernel.canLogin()){
			for(BootShutdownPlugin p:XApplication.getManagers(BootShutdownPlugin.class)){
				p.onBootShutdown();
			}
		}
	}

}
