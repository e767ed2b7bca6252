/*
 * Adapts the platform LocationManager to the app's LocationListener interface. Each caller
 * listener is wrapped in a platform listener that forwards status, provider and location
 * callbacks, with each fix wrapped in GMLocation. mMapListener tracks one wrapper per caller so
 * that requests can be replaced and removed.
 */
package com.garbenor.map.impl.google;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.map.LocationListener;
import com.garbenor.map.LocationManagerInterface;

import java.util.HashMap;

public class GMLocationManagerImpl2 implements LocationManagerInterface{
	
	private HashMap<LocationListener, android.location.LocationListener> mMapListener = new HashMap<LocationListener, android.location.LocationListener>();
	
	private LocationManager mLocationManager = (LocationManager) XApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
	
	/**
	 * Has no effect here; provider choice comes from the provider argument instead.
	 */
	@Override
	public void setGpsEnable(boolean b) {
	}
	
	@Override
	public void requestLocationData(String provider, long time, float distance,
			final LocationListener listener) {
		
		android.location.LocationListener l = new android.location.LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
			
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new GMLocation(location));
			}
		};
		// Requesting again for the same listener unregisters the previous wrapper first, so
		// callbacks are not delivered twice.
		android.location.LocationListener previous = mMapListener.put(listener, l);
		if(previous != null) {
			mLocationManager.removeUpdates(previous);
		}
		
		// GPS is used only when the provider argument equals the GPS provider name and GPS is
		// enabled. Network is added whenever it is enabled, and passive always. For example, a
		// network provider argument registers network and passive.
		if(LocationManager.GPS_PROVIDER.equals(provider) && GMUtils.isGpsProviderEnabled()) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, time, distance, l);
			if(GMUtils.isNetworkProviderEnabled()) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, time, distance, l);
			}
			mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, time, distance, l);
		} else {
			if(GMUtils.isNetworkProviderEnabled()) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, time, distance, l);
			}
			mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, time, distance, l);
		}
	}

	@Override
	public void removeUpdates(LocationListener l) {
		// A listener that was never registered gets null from the map and is ignored.
		android.location.LocationListener listener = mMapListener.remove(l);
		if(listener != null) {
			mLocationManager.removeUpdates(listener);
		}
	}

}
