/*
 * Wraps an AMap Projection to convert between screen pixels and XLatLng coordinates, and wraps the
 * visible region in GDVisibleRegion.
 */
package com.garbenor.map.impl.gd;

import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XProjection;
import com.garbenor.map.XVisibleRegion;

public class GDProjection implements XProjection{

	Projection mProjection;
	
	public GDProjection(Projection p){
		mProjection = p;
	};
	
	@Override
	public Point toScreenLocation(XLatLng location) {
		// The XLatLng is converted to an AMap LatLng first, and the AMap Point is returned as is.
		return mProjection.toScreenLocation(GDMap.toLatLng(location));
	}

	@Override
	public XLatLng fromScreenLocation(Point screenLocation) {
		return GDMap.toXLatLng(mProjection.fromScreenLocation(screenLocation));
	}

	@Override
	public XVisibleRegion getVisibleRegion() {
		return new GDVisibleRegion(mProjection.getVisibleRegion());
	}

}
