/*
 * Stand-in for the AMap map SDK's Circle, kept in its map's in-memory list.
 */
package com.amap.api.maps.model;

public class Circle extends Overlay {

	private LatLng mCenter;
	private double mRadius;

	public Circle(CircleOptions o) {
		mCenter = o.mCenter;
		mRadius = o.mRadius;
	}

	public void setCenter(LatLng center) {
		mCenter = center;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public void setRadius(double radius) {
		mRadius = radius;
	}

	public double getRadius() {
		return mRadius;
	}
}
