/*
 * Stand-in for the AMap search SDK's Tip: a suggested place name with its district and point.
 */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

	private String mName;
	private String mDistrict;
	private LatLonPoint mPoint;

	public Tip(String name, String district, LatLonPoint point) {
		mName = name;
		mDistrict = district;
		mPoint = point;
	}

	public String getName() {
		return mName;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public LatLonPoint getPoint() {
		return mPoint;
	}
}
