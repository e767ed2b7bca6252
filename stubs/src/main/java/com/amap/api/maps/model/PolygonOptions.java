/*
 * Stand-in for the AMap map SDK's PolygonOptions.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {

	List<LatLng> mPoints = new ArrayList<LatLng>();
	int mFillColor = 0xff000000;
	int mStrokeColor = 0xff000000;
	float mStrokeWidth = 10;
	boolean mVisible = true;
	float mZIndex;

	public PolygonOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) {
			mPoints.add(p);
		}
		return this;
	}

	public PolygonOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public PolygonOptions visible(boolean b) {
		mVisible = b;
		return this;
	}

	public PolygonOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}
}
