/*
 * Stand-in for Google Maps' CircleOptions.
 */
package com.google.android.gms.maps.model;

/**
 * Circle takes only centre and radius from these options; the colours and width are dropped.
 */
public class CircleOptions {

	LatLng mCenter;
	double mRadius;
	int mFillColor;
	int mStrokeColor = 0xff000000;
	float mStrokeWidth = 10;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}
}
