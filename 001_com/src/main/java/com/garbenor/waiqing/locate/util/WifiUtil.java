/*
 * Lazily created singleton around the system WifiManager that starts scans and sums up the latest
 * scan results as the three strongest access points.
 */
package com.garbenor.waiqing.locate.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.garbenor.core.XApplication;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiUtil {

	private static WifiUtil sInstance;
	
	private WifiManager mWifiManager;
	
	private WifiUtil() {
		mWifiManager = (WifiManager) XApplication.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
	}
	
	public static WifiUtil getInstance() {
		if (sInstance == null) {
			sInstance = new WifiUtil();
		}
		return sInstance;
	}
	
	public void startScan() {
		mWifiManager.startScan();
	}
	
	public String getMainRssi() {
		String wifiInfo = "";
		if (!mWifiManager.isWifiEnabled()) {
			return wifiInfo;
		}
		List<ScanResult> wifiScanList  = mWifiManager.getScanResults();
		StringBuilder sb = new StringBuilder();
		// 根据rssi排序， rssi值越大(越靠近0)，排名越前
		Comparator<ScanResult> rssiComparator = new Comparator<ScanResult>(){

			@Override
			public int compare(ScanResult lhs, ScanResult rhs) {
				int l = lhs.level, r = rhs.level;
				// compareSignalLevel ranks the weaker level first; negating it puts the strongest
				// signal at index 0. The list returned by getScanResults is sorted in place.
				return -WifiManager.compareSignalLevel(l, r);
			}
		};
		if (wifiScanList != null) {
			Collections.sort(wifiScanList, rssiComparator);
			sb.append("{");
			// At most three entries. For example, levels -40, -70, -55 and -80 give
			// {"b1":-40,"b3":-55,"b2":-70}, with no comma after the last entry.
			int sz = Math.min(3, wifiScanList.size());
			for (int i = 0; i < sz; i++) {
				sb.append("\"" + wifiScanList.get(i).BSSID + "\"");
				sb.append(":");
				sb.append(wifiScanList.get(i).level);
				if (i != sz - 1) {
					sb.append(",");
				}
			}
			sb.append("}");
		}
		// A null scan list leaves the builder empty, so the result is "". An empty list gives
		// "{}".
		wifiInfo = sb.toString();
		return wifiInfo;
	}
}
