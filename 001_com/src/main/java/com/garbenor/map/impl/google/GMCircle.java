/*
 * Delegates an XCircle to a Google Maps Circle, converting centres between XLatLng and LatLng
 * through GMMap.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.model.Circle;
import com.garbenor.map.XCircle;
import com.garbenor.map.XLatLng;

public class GMCircle implements XCircle {

	private Circle mCircle;

	public GMCircle(Circle circle) {
		mCircle = circle;
	}

	@Override
	public void setCenter(XLatLng ll) {
		mCircle.setCenter(GMMap.toLatLng(ll));
	}

	@Override
	public XLatLng getCenter() {
		return GMMap.toXLatLng(mCircle.getCenter());
	}

	@Override
	public void setRadius(float r) {
		// The float radius, in metres as Google Maps uses, is widened to double.
		mCircle.setRadius(r);
	}

	@Override
	public double getRadius() {
		return mCircle.getRadius();
	}

	@Override
	public void remove() {
		mCircle.remove();
	}

	@Override
	public void destroy() {
		// Has the same effect as remove: the circle is taken off the map.
		mCircle.remove();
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
