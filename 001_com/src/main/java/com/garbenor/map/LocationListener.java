package com.garbenor.map;

import android.os.Bundle;

/**
 * Listener of LocationManagerProxy, in the form of android.location.LocationListener but with
 * XLocation fixes.
 */
public interface LocationListener {

	public void onLocationChanged(XLocation location);

	public void onStatusChanged(String provider, int status, Bundle extras);

	public void onProviderEnabled(String provider);

	public void onProviderDisabled(String provider);

}
