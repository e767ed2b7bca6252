/*
 * Stand-in for Google Maps' UiSettings: the switches are kept; the stand-in's map view has
 * no controls or gestures to switch.
 */
package com.google.android.gms.maps;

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
