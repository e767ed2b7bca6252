/*
 * Supplies device locations and reverse-geocoded addresses through the platform LocationManager
 * and Geocoder. A caller gets a GMLocationListener2 from createXLocationListener and passes it to
 * requestLocationData. That method registers it with the GPS, network and passive providers,
 * depending on the flag and on which providers are enabled, and removeUpdates undoes the
 * registration. Each fix reaches onLocationChanged, which may geocode it on a background thread
 * before passing a GMLocation to handleLocation. The LocationManager lives in a static field set
 * by the constructor, so an instance must exist before updates are requested, removed or read.
 */
package com.garbenor.map.impl.google;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.loopj.android.http.SyncHttpClient;
import com.garbenor.core.XApplication;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GMLocationManager2 extends XLocationManager{
	
	public static final String Extra_MockLocation = "mock_location"; 
	
	/**
	 * Shared by all instances; each constructor call reassigns it to the same system service, and
	 * it stays null until the first instance is created.
	 */
	private static LocationManager mLocationManager;
	
	static SyncHttpClient sycnHttpClient = new SyncHttpClient();
	static{
		// 30000 ms, that is a 30 second timeout.
		sycnHttpClient.setTimeout(30000);
	}
	private static List<XLocationListener> mLocationListeners;
	static{
		mLocationListeners = new ArrayList<XLocationManager.XLocationListener>();
	}
	
	public GMLocationManager2(){
		mLocationManager = (LocationManager) XApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void removeUpdates(XLocationListener l) {
		// Null is ignored. Otherwise the listener is taken off the main-thread handler's queue,
		// unregistered from every provider it was added to, and dropped from the shared list while
		// holding that list's lock.
		if (l != null) {
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(l);
			mLocationManager.removeUpdates((LocationListener) l);
			synchronized (mLocationListeners) {
				mLocationListeners.remove(l);
			}
		}
	}

	@Override
	public void requestLocationData(boolean bGps,long mills,float dis,XLocationListener l) {
		// The passive provider is registered in every branch; GPS is added only when bGps is true
		// and GPS is enabled, and network whenever it is enabled. For example, bGps true with GPS
		// off and network on registers network and passive. l must also be a platform
		// LocationListener such as GMLocationListener2, or the cast throws ClassCastException.
		if(bGps) {
			if(GMUtils.isGpsProviderEnabled()) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mills, dis, (LocationListener) l);
				if(GMUtils.isNetworkProviderEnabled()) {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mills, dis, (LocationListener) l);
				}
				mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, mills, dis, (LocationListener) l);
			}else{
				if(GMUtils.isNetworkProviderEnabled()) {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mills, dis, (LocationListener) l);
				}
				mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, mills, dis, (LocationListener) l);
			}
		} else {
			if(GMUtils.isNetworkProviderEnabled()) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mills, dis, (LocationListener) l);
			}
			mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, mills, dis, (LocationListener) l);
		}
	}

	@Override
	public XLocationListener createXLocationListener(OnGetLocationListener listener,
			LocateParamBuilder builder) {
		return new GMLocationListener2(listener, builder);
	}

	@Override
	public void requestGetAddress(final double lat,final double lng,final OnGetAddressListener listener) {
		// geocoding blocks, so it runs on a worker thread
		new Thread(){
			@Override
			public void run() {
				// The incoming coordinates are converted with MapUtils.gcj02_To_GPS84 before
				// geocoding, and the converted values are the ones stored in the result.
				XLatLng gmg = MapUtils.gcj02_To_GPS84(lat, lng);
				String desc = GMLocationManager2.getLocationInfo(gmg.getLat(), gmg.getLng());
				GMRegeocodeAddress address = new GMRegeocodeAddress(desc, gmg.getLat(), gmg.getLng());
				// Success is judged by a non-null formatted address; in both cases the listener is
				// called on this worker thread, not the main thread.
				if(address.getFormatAddress() != null) {
					if(listener != null) {
						listener.onGetAddressFinished(address, true);
					}
				} else if(listener != null) {
					listener.onGetAddressFinished(null, false);
				}
			}
		}.start();
	}
	
	private static String getLocationInfo(double lat, double lng) {
		// Stays empty when no address is found.
		String desc = "";
		Address address = getAddress(lat, lng);
		if (address != null) {
			if (address.getMaxAddressLineIndex() >= 2) {
				desc = new StringBuilder(String.valueOf(address.getAddressLine(0))).append(address.getAddressLine(1)).toString();
			} else {
				desc = getAddressDesc(address);
			}
		}
		return desc;
	}
	
	static Address getAddress(double lat, double lng) {
		// A new Geocoder is built on each call with the default locale. getFromLocation blocks, so
		// the callers shown here run it off the main thread.
		Geocoder mGeocoder = new Geocoder(XApplication.getApplication(), Locale.getDefault());
		try {
			// At most one result is requested; an IOException is printed and null is returned, the
			// same result as an empty list.
			List<Address> addresses = mGeocoder.getFromLocation(lat, lng, 1);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	static class GMLocationListener2 extends XLocationListener implements LocationListener{
		public GMLocationListener2(final OnGetLocationListener listener,
				LocateParamBuilder builder) {
			super(listener,builder);
		}

		@Override
		public void onLocationChanged(final Location location) {
			if (location == null) {
				return;
			}
			
			// When a description is wanted, geocoding runs on a background thread and
			// handleLocation is then called from there, whether or not an address was found.
			// Otherwise handleLocation is called directly on the thread that delivered the fix.
			if(mNeedDesc) {
				XApplication.runOnBackground(new Runnable() {
					public void run() {
						Address address = getAddress(location.getLatitude(), location.getLongitude());
						GMLocation gmLocation = new GMLocation(location);
						if (address != null) {
							String desc;
							if (address.getMaxAddressLineIndex() >= 2) {
								desc = new StringBuilder(String.valueOf(address.getAddressLine(0))).append(address.getAddressLine(1)).toString();
							} else {
								desc = getAddressDesc(address);
							}
							// City, province, district and street are taken from locality, admin
							// area, sub-locality and thoroughfare.
							gmLocation.setCity(address.getLocality());
							gmLocation.setProvince(address.getAdminArea());
							gmLocation.setDistrict(address.getSubLocality());
							gmLocation.setStreet(address.getThoroughfare());
							GMLocationManager2.addLocationDesc(gmLocation, desc);
						}
						handleLocation(gmLocation);
					}
				});
			}else{
				handleLocation(new GMLocation(location));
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
	}

	@Override
	protected XLocation internalGetLastKnownLocation() {
		// Reads the passive provider's cached fix, which may have come from any provider; returns
		// null when none is cached.
		Location l = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		return l != null ? new GMLocation(l) : null;
	}
	
	public static String getLocationDesc(Location l) {
		String desc = "";
		// Returns the desc extra with every space removed, so a b becomes ab. The result is empty
		// when there are no extras or no desc entry, and l must not be null.
		Bundle b = l.getExtras();
		if(b != null) {
			desc = b.getString("desc");
			desc = desc == null ? "" : desc.replaceAll(" ", "");
		}
		return desc;
	}
	
}
