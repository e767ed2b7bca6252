package com.garbenor.waiqing.locate;

import android.content.Intent;
import android.content.IntentFilter;

import com.garbenor.core.XApplication;

/**
 * Battery level read from the system's sticky battery broadcast.
 */
public class BatteryManager {

	/**
	 * Percent of charge left, or -1 while the system has not told it.
	 */
	public static int getCurrentBatteryLevel() {
		Intent intent = XApplication.getApplication().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (intent == null) {
			return -1;
		}
		int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

}
