/*
 * Adapts an AMap Circle overlay to XCircle. Centres are converted between XLatLng and the SDK's
 * LatLng through GDMap, and radius and visibility calls are forwarded to the wrapped circle.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.Circle;
import com.garbenor.map.XCircle;
import com.garbenor.map.XLatLng;

public class GDCircle implements XCircle {
	private Circle mCircle;

	public GDCircle(Circle c) {
		super();
		this.mCircle = c;
	}

	@Override
	public void setCenter(XLatLng center) {
		mCircle.setCenter(GDMap.toLatLng(center));
	}

	@Override
	public void setRadius(float r) {
		mCircle.setRadius(r);
	}

	@Override
	public void remove() {
		mCircle.remove();
	}

	@Override
	public void destroy() {
		// destroy does exactly what remove does: both call remove on the SDK circle.
		mCircle.remove();
	}

	@Override
	public XLatLng getCenter() {
		return GDMap.toXLatLng(mCircle.getCenter());
	}

	@Override
	public double getRadius() {
		// Returns the SDK radius as a double, while setRadius takes a float.
		return mCircle.getRadius();
	}
	
	@Override
	public void setVisible(boolean bVisible) {
		mCircle.setVisible(bVisible);
	}
	
	@Override
	public boolean isVisible() {
		return mCircle.isVisible();
	}
	
}
