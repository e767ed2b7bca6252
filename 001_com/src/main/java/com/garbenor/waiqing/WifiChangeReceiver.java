/*
 * Turns each connectivity broadcast into one flag, wifi connected or not, for WQApplication to
 * pass on.
 */
package com.garbenor.waiqing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hears connectivity changes and tells the listeners registered with WQApplication.addWifiListener
 * whether wifi is connected.
 */
public class WifiChangeReceiver extends BroadcastReceiver{
	
	public static interface INetworkChangeListener{
		public void onWifiChange(boolean isConnected);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null on a device without wifi. That case, like a wifi that is
		// still connecting, reports false.
		WQApplication.notifyWifiChange(ni != null && ni.isConnected());
	}
}
