package com.garbenor.map;

/**
 * Factory of the location side of a map implementation, registered with XMap.setLocateCreator.
 */
public interface LocateCreator {

	public XLocationManager createXLocationManager();

	public LocationManagerInterface createLocationManagerInterface();

	public XLocation createLocation(String provider);

}
