/*
 * Exposes a reverse-geocoding result through XRegeocodeAddress by holding a GMLocation. Callers
 * pass either a ready GMLocation, or text or an Address with coordinates, which are packed into a
 * new Location; both getters then read that GMLocation.
 */
package com.garbenor.map.impl.google;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.garbenor.map.XRegeocodeAddress;

public class GMRegeocodeAddress implements XRegeocodeAddress{
	
	private GMLocation mLocation;
	
	public GMRegeocodeAddress(GMLocation gmLocation){
		mLocation=gmLocation;
	}
	public GMRegeocodeAddress(String address , double lat , double lon){
		Location l=new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		mLocation=new GMLocation(l);
		mLocation.setAddress(address);
	}
	public GMRegeocodeAddress(Address address , double lat , double lon){
		Location l=new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		mLocation=new GMLocation(l);
		mLocation.setAddress(address.getMaxAddressLineIndex()<0?"":address.getAddressLine(0));
	}
	
	

	@Override
	public String getFormatAddress() {
		return mLocation.getAddress();
	}

	@Override
	public String getCity() {
		return mLocation.getCity();
	}

}
