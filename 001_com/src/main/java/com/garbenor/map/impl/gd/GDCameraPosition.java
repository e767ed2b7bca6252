/*
 * Adapts an AMap CameraPosition to XCameraPosition, reading zoom and target from the wrapped
 * object and accepting a null wrapped position.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.CameraPosition;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XLatLng;

public class GDCameraPosition implements XCameraPosition{
	CameraPosition mCp;
	
	public GDCameraPosition(CameraPosition cp) {
		super();
		this.mCp = cp;
	}

	public float getZoom() {
		// A null position yields zoom 0 rather than an exception.
		return mCp == null ? 0 : mCp.zoom;
	}
	
	public XLatLng getTarget() {
		// Builds a new XLatLng on each call, and a null position gives null.
		return mCp == null ? null : new XLatLng(mCp.target.latitude, mCp.target.longitude);
	}
}
