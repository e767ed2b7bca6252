/*
 * Supplies the Google-backed location objects: a GMLocation around a new Location for the given
 * provider, and fresh GMLocationManager2 and GMLocationManagerImpl2 instances.
 */
package com.garbenor.map.impl.google;

import android.location.Location;

import com.garbenor.map.LocateCreator;
import com.garbenor.map.LocationManagerInterface;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;

public class GMLocateCreator implements LocateCreator {

	@Override
	public XLocation createLocation(String provider) {

		// The new Location starts at latitude and longitude 0, and GMLocation passes those
		// coordinates through its conversion on construction.
		return new GMLocation(new Location(provider));
	}

	@Override
	public XLocationManager createXLocationManager() {
		return new GMLocationManager2();
	}

	@Override
	public LocationManagerInterface createLocationManagerInterface() {
		return new GMLocationManagerImpl2(); 
	}
	
}
