/*
 * Carries a Google Maps CameraUpdate under the XCameraUpdate type in the package-visible field
 * mUpdate.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.CameraUpdate;
import com.garbenor.map.XCameraUpdate;

public class GMCameraUpdate implements XCameraUpdate {

	CameraUpdate mUpdate;
	
	public GMCameraUpdate(CameraUpdate au){
		mUpdate = au;
	}

}
