/*
 * Builder of marker settings read when a marker is added. Every field is boxed or a reference and
 * each getter returns it as stored, so null tells the reader that the caller never set it.
 */
package com.garbenor.map;

/**
 * Options of a marker; a value left null keeps the map's default.
 */
public class XMarkerOptions {

	private XLatLng mPos;
	private XBitmapDescriptor mIcon;
	private Float mAnchorX;
	private Float mAnchorY;
	private String mTitle;
	private String mSnippet;
	private Boolean mDraggable;
	private Boolean mVisible;
	private Boolean mPerspective;
	private Boolean mFlat;
	private Integer mRotateAngle;

	public XMarkerOptions position(XLatLng pos) {
		mPos = pos;
		return this;
	}

	public XMarkerOptions icon(XBitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	/**
	 * Sets both anchor values together, so getAnchorX and getAnchorY are null or set as a pair.
	 */
	public XMarkerOptions anchor(float x, float y) {
		mAnchorX = x;
		mAnchorY = y;
		return this;
	}

	public XMarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public XMarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public XMarkerOptions draggable(boolean b) {
		mDraggable = b;
		return this;
	}

	public XMarkerOptions visible(boolean b) {
		mVisible = b;
		return this;
	}

	public XMarkerOptions perspective(boolean b) {
		mPerspective = b;
		return this;
	}

	public XMarkerOptions flat(boolean b) {
		mFlat = b;
		return this;
	}

	/**
	 * Stored as given, with no range check or wrapping of the angle here.
	 */
	public XMarkerOptions rotateAngle(int angle) {
		mRotateAngle = angle;
		return this;
	}

	public XLatLng getPos() {
		return mPos;
	}

	public XBitmapDescriptor getIcon() {
		return mIcon;
	}

	public Float getAnchorX() {
		return mAnchorX;
	}

	public Float getAnchorY() {
		return mAnchorY;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public Boolean getDraggable() {
		return mDraggable;
	}

	public Boolean getVisible() {
		return mVisible;
	}

	public Boolean getPerspective() {
		return mPerspective;
	}

	public Boolean getFlat() {
		return mFlat;
	}

	public Integer getRotateAngle() {
		return mRotateAngle;
	}

}
