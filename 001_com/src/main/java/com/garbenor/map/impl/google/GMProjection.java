/*
 * Adapts a Google Maps Projection to XProjection, converting between screen pixels and map
 * coordinates. Coordinates pass through the GMMap helpers toLatLng and toXLatLng, and the visible
 * region is wrapped in a GMVisibleRegion.
 */
package com.garbenor.map.impl.google;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XProjection;
import com.garbenor.map.XVisibleRegion;

public class GMProjection implements XProjection{
	
	Projection mProjection;
	
	public GMProjection(Projection projection) {
		mProjection = projection;
	}

	@Override
	public Point toScreenLocation(XLatLng ll) {
		return mProjection.toScreenLocation(GMMap.toLatLng(ll));
	}

	@Override
	public XLatLng fromScreenLocation(Point p) {
		return GMMap.toXLatLng(mProjection.fromScreenLocation(p));
	}

	@Override
	public XVisibleRegion getVisibleRegion() {
		return new GMVisibleRegion(mProjection.getVisibleRegion());
	}

}
