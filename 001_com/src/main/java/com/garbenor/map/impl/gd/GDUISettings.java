/*
 * Forwards zoom-control, rotate, tilt and compass switches to the AMap UiSettings taken from the
 * map by GDMap.getUiSettings.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.UiSettings;
import com.garbenor.map.XUISettings;

public class GDUISettings implements XUISettings{

	/**
	 * Each GDMap.getUiSettings call makes a new wrapper around the map's settings object.
	 */
	UiSettings mSettings;
	
	public GDUISettings(UiSettings s){
		mSettings = s;
	}
	
	@Override
	public void setZoomControlsEnabled(boolean b) {
		mSettings.setZoomControlsEnabled(b);
	}

	@Override
	public void setRotateGesturesEnabled(boolean b) {
		mSettings.setRotateGesturesEnabled(b);
	}

	@Override
	public void setTiltGesturesEnabled(boolean b) {
		mSettings.setTiltGesturesEnabled(b);
	}

	@Override
	public void setCompassEnabled(boolean b) {
		mSettings.setCompassEnabled(b);
	}

}
