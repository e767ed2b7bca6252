/*
 * Stand-in for the AMap search SDK's PoiItem: a place with its point, title, street text, city
 * and district.
 */
package com.amap.api.services.core;

public class PoiItem {

	private LatLonPoint mPoint;
	private String mTitle;
	private String mSnippet;
	private String mCityName;
	private String mAdName;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public String getCityName() {
		return mCityName;
	}

	public void setCityName(String cityName) {
		mCityName = cityName;
	}

	public String getAdName() {
		return mAdName;
	}

	public void setAdName(String adName) {
		mAdName = adName;
	}
}
