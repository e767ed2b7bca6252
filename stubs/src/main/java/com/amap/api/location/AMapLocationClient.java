/*
 * Stand-in for the AMap location SDK's AMapLocationClient. It hands on to the platform's
 * android.location.LocationManager: each fix of the providers the mode names is passed on as an
 * AMapLocation (coordinates unchanged), with the address of the nearest place of the stand-in's
 * place list when the option asks for one.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

	private LocationManager mLocationManager;
	private AMapLocationListener mListener;
	private AMapLocationClientOption mOption = new AMapLocationClientOption();
	private AMapLocation mLastLocation;
	private boolean mStarted;

	private LocationListener mPlatformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			AMapLocation l = toAMapLocation(location);
			mLastLocation = l;
			if (mListener != null) {
				mListener.onLocationChanged(l);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	/**
	 * A running client restarts with the new option.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
		mOption = option;
		if (mStarted) {
			stopLocation();
			startLocation();
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (mOption.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (mOption.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	public void startLocation() {
		mStarted = true;
		for (String provider : providers()) {
			try {
				mLocationManager.requestLocationUpdates(provider, mOption.getInterval(), 0,
						mPlatformListener, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// a provider the device lacks, or no location permission
			}
		}
	}

	public void stopLocation() {
		mStarted = false;
		mLocationManager.removeUpdates(mPlatformListener);
	}

	public void onDestroy() {
		stopLocation();
		mListener = null;
	}

	/**
	 * The last fix this client passed on, else the newest the platform knows of its providers.
	 */
	public AMapLocation getLastKnownLocation() {
		if (mLastLocation != null) {
			return mLastLocation;
		}
		Location newest = null;
		for (String provider : providers()) {
			try {
				Location l = mLocationManager.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
			} catch (RuntimeException e) {
				// a provider the device lacks, or no location permission
			}
		}
		return newest == null ? null : toAMapLocation(newest);
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation l = new AMapLocation(location);
		if (mOption.isNeedAddress()) {
			StandInPlaces.Place p = StandInPlaces.nearest(location.getLatitude(), location.getLongitude(),
					StandInPlaces.AREA_RADIUS);
			if (p != null) {
				l.setProvince(p.province);
				l.setCity(p.city);
				l.setDistrict(p.district);
				l.setStreet(p.street);
				l.setStreetNum(p.streetNum);
				l.setAddress(p.getAddress());
			}
		}
		return l;
	}
}
