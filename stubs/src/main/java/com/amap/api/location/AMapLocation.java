/*
 * Stand-in for the AMap location SDK's AMapLocation: an android.location.Location with the
 * address parts and error code the AMap client adds.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private int mErrorCode;
	private String mAddress;
	private String mProvince;
	private String mCity;
	private String mDistrict;
	private String mStreet;
	private String mStreetNum;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location l) {
		super(l);
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String province) {
		mProvince = province;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public void setDistrict(String district) {
		mDistrict = district;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		mStreet = street;
	}

	public String getStreetNum() {
		return mStreetNum;
	}

	public void setStreetNum(String streetNum) {
		mStreetNum = streetNum;
	}
}
