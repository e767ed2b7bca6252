/*
 * Exposes a Google Maps CameraPosition as XCameraPosition. getZoom reports 0 when no position is
 * wrapped, and getTarget copies the target into a new XLatLng.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.model.CameraPosition;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XLatLng;

public class GMCameraPosition implements XCameraPosition{
	CameraPosition mCp;
	public GMCameraPosition(CameraPosition cp){
		this.mCp = cp;
	}
	@Override
	public float getZoom() {
		return mCp==null?0:mCp.zoom;
	}
	@Override
	public XLatLng getTarget() {
		return new XLatLng(mCp.target.latitude, mCp.target.longitude);
	}

}
