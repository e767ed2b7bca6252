/*
 * Stand-in for the AMap map SDK's UiSettings: the switches are kept; the stand-in's map view has
 * no controls or gestures to switch.
 */
package com.amap.api.maps;

public class UiSettings {

	private boolean mZoomControlsEnabled = true;
	private boolean mRotateGesturesEnabled = true;
	private boolean mTiltGesturesEnabled = true;
	private boolean mCompassEnabled;

	public void setZoomControlsEnabled(boolean b) {
		mZoomControlsEnabled = b;
	}

	public void setRotateGesturesEnabled(boolean b) {
		mRotateGesturesEnabled = b;
	}

	public void setTiltGesturesEnabled(boolean b) {
		mTiltGesturesEnabled = b;
	}

	public void setCompassEnabled(boolean b) {
		mCompassEnabled = b;
	}

}
