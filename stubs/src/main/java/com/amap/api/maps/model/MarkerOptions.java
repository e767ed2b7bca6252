/*
 * Stand-in for the AMap map SDK's MarkerOptions.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	LatLng mPosition;
	BitmapDescriptor mIcon;
	float mAnchorX = 0.5f;
	float mAnchorY = 1f;
	String mTitle;
	String mSnippet;
	boolean mDraggable;
	boolean mVisible = true;
	boolean mPerspective;
	boolean mFlat;
	float mRotateAngle;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions anchor(float x, float y) {
		mAnchorX = x;
		mAnchorY = y;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean b) {
		mDraggable = b;
		return this;
	}

	public MarkerOptions visible(boolean b) {
		mVisible = b;
		return this;
	}

	public MarkerOptions perspective(boolean b) {
		mPerspective = b;
		return this;
	}

	public MarkerOptions setFlat(boolean b) {
		mFlat = b;
		return this;
	}

	/**
	 * Marker cuts this angle to its whole-number part, unlike AMap, whose Marker keeps it as a
	 * float.
	 */
	public MarkerOptions rotateAngle(float angle) {
		mRotateAngle = angle;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
