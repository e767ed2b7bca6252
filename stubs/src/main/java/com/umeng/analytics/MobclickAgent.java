/*
 * Stand-in for Umeng analytics (com.umeng.analytics): the app reports custom events to an
 * analytics service that is not rebuilt; here an event is only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "event " + eventId + " " + map);
	}
}
