/*
 * Stand-in for Google Maps' MarkerOptions.
 */
package com.google.android.gms.maps.model;

/**
 * Unlike the library's class, only position, icon, title and snippet can be read back; anchor,
 * flags and rotation have no getters.
 */
public class MarkerOptions {

	LatLng mPosition;
	BitmapDescriptor mIcon;
	float mAnchorX = 0.5f;
	float mAnchorY = 1f;
	String mTitle;
	String mSnippet;
	boolean mDraggable;
	boolean mVisible = true;
	boolean mFlat;
	float mRotation;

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

	public MarkerOptions flat(boolean b) {
		mFlat = b;
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		mRotation = rotation;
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
