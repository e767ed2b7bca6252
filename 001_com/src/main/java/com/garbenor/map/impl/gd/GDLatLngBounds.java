/*
 * Wraps AMap LatLngBounds as the implementation behind XLatLngBounds and widens bounds whose
 * corners share a latitude or longitude when it is built. Queries convert points through GDMap
 * helpers. including returns a new wrapper built from the SDK's result, and intersects unwraps the
 * other bounds, so both sides must be GDLatLngBounds.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XLatLngBoundsInterface;

public class GDLatLngBounds implements XLatLngBoundsInterface{
	LatLngBounds mBounds;

	public GDLatLngBounds(LatLngBounds bounds) {
		super();
		// Example: both corners at latitude 30.0. The first point raises the northeast to 30.0001.
		// The second point is taken from that new northeast, so it is 30.0 again, and the span
		// ends at 0.0001 degrees.
		if(bounds.northeast.latitude == bounds.southwest.latitude){//纬度或经度相同时稍微扩大范围
			LatLng fakeSW = new LatLng(bounds.northeast.latitude + 0.0001, bounds.northeast.longitude);
			bounds = bounds.including(fakeSW);
			LatLng fakeNE = new LatLng(bounds.northeast.latitude - 0.0001, bounds.northeast.longitude);
			bounds = bounds.including(fakeNE);
		}
		// The same steps run on longitude, using the bounds as already widened in latitude.
		if(bounds.northeast.longitude == bounds.southwest.longitude){
			LatLng fakeSW = new LatLng(bounds.northeast.latitude, bounds.northeast.longitude + 0.0001);
			bounds = bounds.including(fakeSW);
			LatLng fakeNE = new LatLng(bounds.northeast.latitude, bounds.northeast.longitude - 0.0001);
			bounds = bounds.including(fakeNE);
		}
		this.mBounds = bounds;
	}

	@Override
	public boolean contains(XLatLng point) {
		return mBounds.contains(GDMap.toLatLng(point));
	}

	@Override
	public XLatLng getNortheast() {
		return GDMap.toXLatLng(mBounds.northeast);
	}

	@Override
	public XLatLng getSouthwest() {
		return GDMap.toXLatLng(mBounds.southwest);
	}

	@Override
	public XLatLngBounds including(XLatLng point) {
		// Each including call runs this constructor again, so the widening also applies to the
		// result.
		return new XLatLngBounds(new GDLatLngBounds(mBounds.including(GDMap.toLatLng(point))));
	}

	@Override
	public boolean intersects(XLatLngBounds bounds) {
		// Casts the other bounds' interface to GDLatLngBounds, so bounds backed by any other
		// implementation throw ClassCastException.
		return mBounds.intersects(((GDLatLngBounds)bounds.getBoundsInterface()).mBounds);
	}

}
