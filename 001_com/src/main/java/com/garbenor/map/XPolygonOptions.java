/*
 * Builder of polygon settings. Points gather in order in a list, and styles are boxed so null
 * marks a value never set. The isSet methods report what was given, and the getters supply 0 for
 * unset values, except isVisible, which treats unset as visible.
 */
package com.garbenor.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a polygon; a style that is not set keeps the map's default.
 */
public class XPolygonOptions {

	/**
	 * Starts empty and is never null. getPoints returns this list itself, so changing the returned
	 * list changes the options.
	 */
	private List<XLatLng> mPoints = new ArrayList<XLatLng>();
	private Integer mFillColor;
	private Integer mStrokeColor;
	private Float mStrokeWidth;
	private Boolean mVisible;
	private Float mZIndex;

	public XPolygonOptions add(XLatLng point) {
		mPoints.add(point);
		return this;
	}

	/**
	 * Appends in iteration order and keeps duplicates; a null Iterable throws
	 * NullPointerException.
	 */
	public XPolygonOptions addAll(Iterable<XLatLng> points) {
		for (XLatLng ll : points) {
			mPoints.add(ll);
		}
		return this;
	}

	public XPolygonOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public XPolygonOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public XPolygonOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public XPolygonOptions visible(boolean b) {
		mVisible = b;
		return this;
	}

	public XPolygonOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public List<XLatLng> getPoints() {
		return mPoints;
	}

	public boolean isSetFillColor() {
		return mFillColor != null;
	}

	public int getFillColor() {
		return mFillColor == null ? 0 : mFillColor;
	}

	public boolean isSetStrokeColor() {
		return mStrokeColor != null;
	}

	public int getStrokeColor() {
		return mStrokeColor == null ? 0 : mStrokeColor;
	}

	public boolean isSetStrokeWidth() {
		return mStrokeWidth != null;
	}

	public float getStrokeWidth() {
		return mStrokeWidth == null ? 0 : mStrokeWidth;
	}

	public boolean isSetVisible() {
		return mVisible != null;
	}

	public boolean isVisible() {
		return mVisible == null || mVisible;
	}

	public boolean isSetZIndex() {
		return mZIndex != null;
	}

	public float getzIndex() {
		return mZIndex == null ? 0 : mZIndex;
	}

}
