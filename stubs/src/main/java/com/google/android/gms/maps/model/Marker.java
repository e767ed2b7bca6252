/*
 * Stand-in for Google Maps' Marker, kept in its map's in-memory list.
 */
package com.google.android.gms.maps.model;

public class Marker extends Overlay {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private float mAnchorX;
	private float mAnchorY;
	private String mTitle;
	/**
	 * Snippet, draggable, flat and rotation are only stored: unlike Google Maps' Marker, this stub
	 * has no getter for them.
	 */
	private String mSnippet;
	private boolean mDraggable;
	private boolean mFlat;
	private float mRotation;

	public Marker(MarkerOptions o) {
		mPosition = o.mPosition;
		mIcon = o.mIcon;
		mAnchorX = o.mAnchorX;
		mAnchorY = o.mAnchorY;
		mTitle = o.mTitle;
		mSnippet = o.mSnippet;
		mDraggable = o.mDraggable;
		mVisible = o.mVisible;
		mFlat = o.mFlat;
		mRotation = o.mRotation;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setAnchor(float x, float y) {
		mAnchorX = x;
		mAnchorY = y;
	}

	public float getAnchorY() {
		return mAnchorY;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public void setDraggable(boolean b) {
		mDraggable = b;
	}

	public void setFlat(boolean b) {
		mFlat = b;
	}

	public void setRotation(float rotation) {
		mRotation = rotation;
	}

}
