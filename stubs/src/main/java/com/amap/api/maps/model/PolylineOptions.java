/*
 * Stand-in for the AMap map SDK's PolylineOptions.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

	List<LatLng> mPoints = new ArrayList<LatLng>();
	boolean mDottedLine;
	int mColor = 0xff000000;
	float mWidth = 10;
	boolean mGeodesic;
	boolean mVisible = true;
	float mZIndex;
	boolean mUseTexture;
	BitmapDescriptor mCustomTexture;

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) {
			mPoints.add(p);
		}
		return this;
	}

	public PolylineOptions setDottedLine(boolean b) {
		mDottedLine = b;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	/**
	 * Polyline takes no copy of this flag here, unlike AMap, where true makes the line follow
	 * great circles.
	 */
	public PolylineOptions geodesic(boolean b) {
		mGeodesic = b;
		return this;
	}

	public PolylineOptions visible(boolean b) {
		mVisible = b;
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public PolylineOptions setUseTexture(boolean b) {
		mUseTexture = b;
		return this;
	}

	public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
		mCustomTexture = texture;
		return this;
	}
}
