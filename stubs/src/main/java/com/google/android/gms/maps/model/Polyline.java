/*
 * Stand-in for Google Maps' Polyline, kept in its map's in-memory list.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's Polyline, this one has no setPoints, so its points stay as they were at
 * creation.
 */
public class Polyline extends Overlay {

	private List<LatLng> mPoints;
	private int mColor;
	private float mWidth;

	public Polyline(PolylineOptions o) {
		mPoints = new ArrayList<LatLng>(o.mPoints);
		mColor = o.mColor;
		mWidth = o.mWidth;
		mVisible = o.mVisible;
		mZIndex = o.mZIndex;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public float getWidth() {
		return mWidth;
	}

	public void setWidth(float width) {
		mWidth = width;
	}
}
