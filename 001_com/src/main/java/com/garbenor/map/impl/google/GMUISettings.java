/*
 * Forwards zoom-control, rotate, tilt and compass toggles to a Google Maps UiSettings. Every
 * setter checks for null, so an instance made with the no-argument constructor ignores all calls.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.UiSettings;
import com.garbenor.map.XUISettings;

public class GMUISettings implements XUISettings{

	UiSettings mSettings=null;
	
	public GMUISettings() {
	}
	public GMUISettings(UiSettings s) {
		mSettings=s;
	}

	@Override
	public void setZoomControlsEnabled(boolean b) {
		if(mSettings!=null)
			mSettings.setZoomControlsEnabled(b);
	}
	@Override
	public void setRotateGesturesEnabled(boolean b) {
		if(mSettings!=null)
			mSettings.setRotateGesturesEnabled(b);
	}
	@Override
	public void setTiltGesturesEnabled(boolean b) {
		if(mSettings!=null)
			mSettings.setTiltGesturesEnabled(b);
	}
	@Override
	public void setCompassEnabled(boolean b) {
		if(mSettings!=null)
			mSettings.setCompassEnabled(b);
	}

}
