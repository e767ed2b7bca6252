/*
 * Contract a location backend implements: toggle GPS, and register or unregister listeners for
 * location updates.
 */
package com.garbenor.map;

public interface LocationManagerInterface {
	
	public void setGpsEnable(boolean enable);
	
	public void requestLocationData(String provider, long minTime, float minDistance, LocationListener listener);
	
	public void removeUpdates(LocationListener listener);

}
