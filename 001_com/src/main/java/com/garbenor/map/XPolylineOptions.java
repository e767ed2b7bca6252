/*
 * Builder of polyline settings. Points gather in order, and most styles are boxed so null marks a
 * value never set. The getters fill in defaults for unset values: opaque black (0xff000000), width
 * 10, not geodesic, visible and z-index 0. The isSet methods tell a default apart from the same
 * value given explicitly.
 */
package com.garbenor.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a polyline; a style that is not set keeps the map's default.
 */
public class XPolylineOptions {

	/**
	 * getPoints returns this list itself, not a copy, so edits to it change the options.
	 */
	private List<XLatLng> mPoints = new ArrayList<XLatLng>();
	/**
	 * Primitive, so unlike the other flags it has no unset state and defaults to false.
	 */
	private boolean mDottedLine;
	private Integer mColor;
	private Float mWidth;
	private Boolean mGeodesic;
	private Boolean mVisible;
	private Float mZIndex;
	private Boolean mUseTexture;
	private XBitmapDescriptor mCustomTexture;

	public XPolylineOptions add(XLatLng point) {
		mPoints.add(point);
		return this;
	}

	/**
	 * Appends in iteration order and keeps duplicates.
	 */
	public XPolylineOptions addAll(Iterable<XLatLng> points) {
		for (XLatLng ll : points) {
			mPoints.add(ll);
		}
		return this;
	}

	public XPolylineOptions setDottedLine(boolean b) {
		mDottedLine = b;
		return this;
	}

	public XPolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public XPolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public XPolylineOptions geodesic(boolean b) {
		mGeodesic = b;
		return this;
	}

	public XPolylineOptions visible(boolean b) {
		mVisible = b;
		return this;
	}

	public XPolylineOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public XPolylineOptions setUseTexture(boolean b) {
		mUseTexture = b;
		return this;
	}

	public XPolylineOptions setCustomTexture(XBitmapDescriptor texture) {
		mCustomTexture = texture;
		return this;
	}

	public List<XLatLng> getPoints() {
		return mPoints;
	}

	public boolean isDottedLine() {
		return mDottedLine;
	}

	public boolean isSetColor() {
		return mColor != null;
	}

	public int getColor() {
		return mColor == null ? 0xff000000 : mColor;
	}

	public boolean isSetWidth() {
		return mWidth != null;
	}

	public float getWidth() {
		return mWidth == null ? 10 : mWidth;
	}

	public boolean isSetGeodesic() {
		return mGeodesic != null;
	}

	public boolean isGeodesic() {
		return mGeodesic != null && mGeodesic;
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

	/**
	 * Both texture getters return null when never set, leaving the choice to the reader.
	 */
	public Boolean getUseTexture() {
		return mUseTexture;
	}

	public XBitmapDescriptor getCustomTexture() {
		return mCustomTexture;
	}

}
