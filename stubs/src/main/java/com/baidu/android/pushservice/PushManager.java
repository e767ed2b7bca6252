/*
 * Stand-in for Baidu push (com.baidu.android.pushservice): the push service is not rebuilt.
 * stopWork stops the delivery of messages to the app's receiver.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static volatile boolean sStopped;

	public static void stopWork(Context context) {
		sStopped = true;
	}

	static boolean isStopped() {
		return sStopped;
	}
}
