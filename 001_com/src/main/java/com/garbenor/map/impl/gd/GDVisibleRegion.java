/*
 * Wraps an AMap VisibleRegion and exposes only its bounds.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.VisibleRegion;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XVisibleRegion;

public class GDVisibleRegion implements XVisibleRegion{

	VisibleRegion mVisibleRegion;
	
	public GDVisibleRegion(VisibleRegion vr){
		mVisibleRegion = vr;
	}
	
	@Override
	public XLatLngBounds getBounds() {
		// Wraps the region's bounds in a new GDLatLngBounds, so GDMap.getBounds can unwrap them
		// again.
		return new XLatLngBounds(new GDLatLngBounds(mVisibleRegion.latLngBounds));
	}

}
