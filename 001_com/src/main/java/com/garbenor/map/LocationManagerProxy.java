/*
 * Forwards GPS toggling and location update requests to a LocationManagerInterface given at
 * construction, so callers use one type whichever backend is plugged in.
 */
package com.garbenor.map;

import android.content.Context;

public class LocationManagerProxy {
	
	/**
	 * Provider names passed as the provider argument of requestLocationData.
	 */
	public static final String GPS_PROVIDER = "gps";
	
	public static final String Network = "network";
	
	private LocationManagerInterface mInterface;
	
	/**
	 * Each call builds a new proxy around a fresh interface from the locate creator, so no
	 * instance is shared.
	 */
	public static LocationManagerProxy getInstance(Context context){
		return new LocationManagerProxy(XMap.getLocateCreator().createLocationManagerInterface());
	}
	
	public LocationManagerProxy(LocationManagerInterface i){
		mInterface = i;
	}
	
	public void setGpsEnable(boolean b){
		mInterface.setGpsEnable(b);
	}
	
	public void requestLocationData(String provider, long minTime, float minDistance, LocationListener listener){
		mInterface.requestLocationData(provider, minTime, minDistance, listener);
	}
	
	public void removeUpdates(LocationListener l){
		mInterface.removeUpdates(l);
	}

}
