/*
 * Hands the map layer its AMap-backed location objects: a manager with one client per listener, a
 * manager sharing one client, and location values wrapped around a fresh AMapLocation.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.location.AMapLocation;
import com.garbenor.map.LocateCreator;
import com.garbenor.map.LocationManagerInterface;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;

public class GDLocateCreator implements LocateCreator{

	@Override
	public XLocationManager createXLocationManager() {
		return new GDLocationManager();
	}
	
	@Override
	public LocationManagerInterface createLocationManagerInterface() {
		return new GDLocationManagerImpl();
	}

	@Override
	public XLocation createLocation(String provider) {
		// The new location goes through GDLocation's constructor, so the same coordinate
		// conversion rule applies.
		return new GDLocation(new AMapLocation(provider));
	}
}
