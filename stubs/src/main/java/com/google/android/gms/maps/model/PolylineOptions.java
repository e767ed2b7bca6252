/*
 * Stand-in for Google Maps' PolylineOptions.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

	List<LatLng> mPoints = new ArrayList<LatLng>();
	int mColor = 0xff000000;
	float mWidth = 10;
	boolean mGeodesic;
	boolean mVisible = true;
	float mZIndex;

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

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	/**
	 * Never read by this stub's Polyline; in Google Maps it makes segments follow great circles.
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

}
