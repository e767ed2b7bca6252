/*
 * Wraps a Google Maps VisibleRegion and exposes its latLngBounds as an XLatLngBounds built from a
 * GMLatLngBounds.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.model.VisibleRegion;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XVisibleRegion;

public class GMVisibleRegion implements XVisibleRegion{
	
	VisibleRegion mVisibleRegion;
	
	public GMVisibleRegion(VisibleRegion vr) {
		mVisibleRegion = vr;
	}

	@Override
	public XLatLngBounds getBounds() {
		return new XLatLngBounds(new GMLatLngBounds(mVisibleRegion.latLngBounds));
	}

}
