/*
 * Stand-in for the AMap search SDK's RegeocodeAddress.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private String mFormatAddress;
	private String mCity;

	public RegeocodeAddress(String formatAddress, String city) {
		mFormatAddress = formatAddress;
		mCity = city;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}

	public String getCity() {
		return mCity;
	}
}
