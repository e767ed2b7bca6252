/*
 * Exposes an AMap location fix through XLocation, forwarding getters and setters to the wrapped
 * AMapLocation. Coordinates are converted once, in the constructor, with MapUtils.gcj02_To_Bd09
 * when XMap.locationCoorType is BD; after that every read and write works on the changed SDK
 * object. Error codes become a GDMapException, with one code remapped.
 */
package com.garbenor.map.impl.gd;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.garbenor.map.MapException;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XMap;

public class GDLocation implements XLocation{

	private AMapLocation mLocation;

	public GDLocation(AMapLocation location) {
		super();
		this.mLocation = location;
		// The conversion is written back into the passed AMapLocation, so the caller's SDK object
		// changes too, and each new GDLocation around that same object applies the conversion
		// again.
		if(XMap.locationCoorType == XMap.CoorType.BD){
			XLatLng ll = MapUtils.gcj02_To_Bd09(location.getLatitude(), location.getLongitude());
			location.setLatitude(ll.getLat());
			location.setLongitude(ll.getLng());
		}
	}

	@Override
	public Bundle getExtras() {
		return mLocation.getExtras();
	}

	@Override
	public void setExtras(Bundle bundle) {
		mLocation.setExtras(bundle);
	}

	@Override
	public double getLatitude() {
		return mLocation.getLatitude();
	}

	@Override
	public double getLongitude() {
		return mLocation.getLongitude();
	}

	@Override
	public float getAccuracy() {
		return mLocation.getAccuracy();
	}

	@Override
	public String getProvider() {
		return mLocation.getProvider();
	}

	@Override
	public float getBearing() {
		return mLocation.getBearing();
	}

	@Override
	public long getTime() {
		return mLocation.getTime();
	}

	@Override
	public float getSpeed() {
		return mLocation.getSpeed();
	}

	@Override
	public double getAltitude() {
		return mLocation.getAltitude();
	}

	@Override
	public void setLatitude(double latitude) {
		mLocation.setLatitude(latitude);
	}

	@Override
	public void setLongitude(double longitude) {
		mLocation.setLongitude(longitude);
	}

	@Override
	public void setAccuracy(float accuracy) {
		mLocation.setAccuracy(accuracy);
	}

	@Override
	public void setBearing(float bearing) {
		mLocation.setBearing(bearing);
	}

	@Override
	public void setTime(long time) {
		mLocation.setTime(time);
	}

	@Override
	public void setSpeed(float speed) {
		mLocation.setSpeed(speed);
	}

	@Override
	public void setAltitude(float altitude) {
		mLocation.setAltitude(altitude);
	}

	@Override
	public MapException getException() {
		// An SDK code of 12 is reported as 31, and every other code passes through unchanged.
		int code = mLocation.getErrorCode();
		if(code == 12){
			code = 31;
		}
		// A new exception object is returned on every call, even when the code shows no error.
		return new GDMapException(code);
	}

	@Override
	public String getAddress() {
		return mLocation.getAddress();
	}

	@Override
	public String getStreet() {
		return mLocation.getStreet();
	}

	@Override
	public String getStreetNum() {
		return mLocation.getStreetNum();
	}

	@Override
	public String toString() {
		// Unlike the other members, this one accepts a null wrapped location and falls back to
		// Object's toString.
		return mLocation != null ? mLocation.toString() : super.toString();
	}

	@Override
	public String getCity() {
		return mLocation.getCity();
	}

	@Override
	public String getProvince() {
		return mLocation.getProvince();
	}

	@Override
	public String getDistrict() {
		return mLocation.getDistrict();
	}

	
}
