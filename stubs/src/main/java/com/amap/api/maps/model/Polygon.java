/*
 * Stand-in for the AMap map SDK's Polygon, kept in its map's in-memory list.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Overlay {

	private List<LatLng> mPoints;
	private int mFillColor;
	private int mStrokeColor;
	private float mStrokeWidth;

	public Polygon(PolygonOptions o) {
		mPoints = new ArrayList<LatLng>(o.mPoints);
		mFillColor = o.mFillColor;
		mStrokeColor = o.mStrokeColor;
		mStrokeWidth = o.mStrokeWidth;
		mVisible = o.mVisible;
		mZIndex = o.mZIndex;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	public void setPoints(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
	}

	public int getFillColor() {
		return mFillColor;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public void setStrokeColor(int color) {
		mStrokeColor = color;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public void setStrokeWidth(float width) {
		mStrokeWidth = width;
	}
}
