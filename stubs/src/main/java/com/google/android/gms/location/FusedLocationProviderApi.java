/*
 * Stand-in for Google Play services' FusedLocationProviderApi. It hands on to the platform's
 * android.location.LocationManager: high accuracy listens to GPS and network, balanced power to
 * the network; fixes come on the main thread.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	private Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener l = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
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
		mListeners.put(listener, l);
		String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				manager(client).requestLocationUpdates(provider, request.getInterval(), 0, l, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// a provider the device lacks, or no location permission
			}
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener l = mListeners.remove(listener);
		if (l != null) {
			manager(client).removeUpdates(l);
		}
	}

	/** The newest fix the platform knows, or null. */
	public Location getLastLocation(GoogleApiClient client) {
		Location newest = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location l = manager(client).getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
			} catch (RuntimeException e) {
				// a provider the device lacks, or no location permission
			}
		}
		return newest;
	}
}
