/*
 * Presents an Android Location as XLocation after moving its coordinates into the map's coordinate
 * system. It also carries city, province, district, street and address fields that callers fill
 * through the setters. Fix data such as accuracy, speed and time is read from and written to the
 * wrapped Location directly.
 */
package com.garbenor.map.impl.google;

import android.location.Location;
import android.os.Bundle;

import com.garbenor.map.MapException;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XMap;

public class GMLocation implements XLocation {
	Location mLocation;
	String mCity;
	String mAddress;
	String mProvince;
	String mDistrict;
	String mStreet;
	public GMLocation(Location location){
		// Coordinates go through GPS84_To_Gcj02 and then, only when XMap.locationCoorType is BD,
		// through gcj02_To_Bd09. The result is written back into the passed Location, so the
		// caller's object changes, and wrapping the same Location again would convert it twice.
		XLatLng gmg = MapUtils.GPS84_To_Gcj02(location.getLatitude(), location.getLongitude());
		if(XMap.locationCoorType==XMap.CoorType.BD){
			gmg = MapUtils.gcj02_To_Bd09(gmg.getLat(),gmg.getLng());
		}
		location.setLatitude(gmg.getLat());
		location.setLongitude(gmg.getLng());
		this.mLocation = location;
	}
	@Override
	public Bundle getExtras() {
		return mLocation.getExtras();
	}
	@Override
	public void setExtras(Bundle extras) {
		mLocation.setExtras(extras);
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
	public void setLatitude(double lat) {
		// Set values are stored as given, without the conversion the constructor applies.
		mLocation.setLatitude(lat);
	}
	@Override
	public void setLongitude(double lng) {
		mLocation.setLongitude(lng);
	}
	@Override
	public void setAccuracy(float acc) {
		mLocation.setAccuracy(acc);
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
		// The float altitude is widened to double by Location.setAltitude.
		mLocation.setAltitude(altitude);
	}
	@Override
	public String getAddress() {
		// Null until setAddress is called; the same holds for the other address getters until
		// their setters run.
		return mAddress;
	}
	public void setAddress(String address) {
		mAddress = address;
	} 
	@Override
	public String getStreet() {
		return mStreet;
	}
	@Override
	public String getStreetNum() {
		// Always the empty string; no street number is stored.
		return "";
	}
	public void setStreet(String street) {
		mStreet = street;
	}
	@Override
	public String getCity() {
		return mCity;
	}
	@Override
	public String getProvince() {
		return mProvince;
	}
	@Override
	public String getDistrict() {
		return mDistrict;
	}
	public void setDistrict(String district) {
		mDistrict = district;
	}
	public void setProvince(String province) {
		mProvince = province;
	}
	public void setCity(String city) {
		mCity = city;
	}
	@Override
	public MapException getException() {
		// Returns a new GMMapException with code 0 on every call, whatever the location's state.
		return new GMMapException(0);
	}

	
}
