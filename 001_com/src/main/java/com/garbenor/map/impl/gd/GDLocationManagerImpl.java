/*
 * Serves location updates to many LocationListeners through one shared AMapLocationClient, set to
 * a 1000 ms interval with address lookup on. The client starts when the first listener is added
 * and stops when the last one is removed. Each SDK fix is wrapped and passed to every registered
 * listener, and setGpsEnable changes the mode of the shared client for all of them.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garbenor.core.XApplication;
import com.garbenor.map.LocationListener;
import com.garbenor.map.LocationManagerInterface;

import java.util.HashMap;

public class GDLocationManagerImpl implements LocationManagerInterface,AMapLocationListener{

	/**
	 * Used as a set: each listener maps to itself, so adding the same one twice keeps a single
	 * entry.
	 */
	HashMap<LocationListener, LocationListener> mMapListener;
	AMapLocationClient mLocationClient;
	AMapLocationClientOption mLocationOption;
	public GDLocationManagerImpl() {
		mMapListener = new HashMap<LocationListener, LocationListener>();
		mLocationClient = new AMapLocationClient(XApplication.getApplication());
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setInterval(1000);
		mLocationOption.setNeedAddress(true);
		mLocationClient.setLocationListener(this);
		mLocationClient.setLocationOption(mLocationOption);
	}
	
	@Override
	public void setGpsEnable(boolean enable){
		if(enable){
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		}else{
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
		}
		// The new mode is pushed to the client at once and affects every listener sharing it.
		mLocationClient.setLocationOption(mLocationOption);
	}
	
	@Override
	public void requestLocationData(String provider, long time, float distance,
			LocationListener listener) {
		// The size is checked before the put, so only the change from zero listeners to one starts
		// the client.
		if(mMapListener.size() == 0){
			mLocationClient.startLocation();
		}
		mMapListener.put(listener, listener);
	}

	@Override
	public void removeUpdates(LocationListener l) {
		mMapListener.remove(l);
		// Removing an unknown listener while others remain leaves the client running. Emptying the
		// map stops the client but keeps it, so a later request can start it again.
		if(mMapListener.size() == 0){
			mLocationClient.stopLocation();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// All listeners share one GDLocation around the SDK object.
		GDLocation gdLocation = new GDLocation(location);
		// The loop runs over the live key set, so listeners must not add or remove listeners from
		// inside this callback.
		for(LocationListener l : mMapListener.keySet()){
			l.onLocationChanged(gdLocation);
		}
	}

}
