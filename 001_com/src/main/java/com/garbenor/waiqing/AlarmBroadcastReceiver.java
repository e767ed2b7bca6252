package com.garbenor.waiqing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms AlarmItemManger sets and hands each to the handler of its table.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmItemManger.getInstance().handleAlarmRecieverIntent(intent);
	}
}
