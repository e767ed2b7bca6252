/*
 * Holds an AMap CameraUpdate behind the XCameraUpdate interface and adds no behaviour; the SDK
 * object stays in mUpdate.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.CameraUpdate;
import com.garbenor.map.XCameraUpdate;

public class GDCameraUpdate implements XCameraUpdate{
	CameraUpdate mUpdate;

	public GDCameraUpdate(CameraUpdate update) {
		super();
		this.mUpdate = update;
	}
	
}
