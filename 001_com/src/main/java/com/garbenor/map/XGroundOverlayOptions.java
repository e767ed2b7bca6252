/*
 * Builder of ground overlay settings. Every value is boxed or a reference, and the getters return
 * null for anything never set, leaving the defaults to whoever reads them.
 */
package com.garbenor.map;

/**
 * Options of a ground overlay: an image placed either at a position with a width (and height) in
 * metres, or over bounds.
 */
public class XGroundOverlayOptions {

	private Float mAnchorX;
	private Float mAnchorY;
	private Float mBearing;
	private Float mTransparency;
	private XBitmapDescriptor mImage;
	private XLatLng mPosition;
	private Integer mPositionWidth;
	private Integer mPositionHeight;
	private XLatLngBounds mPositionBounds;

	/**
	 * Sets both anchor values together, so they are null or set as a pair.
	 */
	public XGroundOverlayOptions anchor(float x, float y) {
		mAnchorX = x;
		mAnchorY = y;
		return this;
	}

	public XGroundOverlayOptions bearing(float bearing) {
		mBearing = bearing;
		return this;
	}

	public XGroundOverlayOptions transparency(float transparency) {
		mTransparency = transparency;
		return this;
	}

	public XGroundOverlayOptions image(XBitmapDescriptor image) {
		mImage = image;
		return this;
	}

	/**
	 * Clears any height set earlier, so a reader sees a width alone. Bounds set before are not
	 * cleared and stay readable.
	 */
	public XGroundOverlayOptions position(XLatLng position, int width) {
		mPosition = position;
		mPositionWidth = width;
		mPositionHeight = null;
		return this;
	}

	public XGroundOverlayOptions position(XLatLng position, int width, int height) {
		mPosition = position;
		mPositionWidth = width;
		mPositionHeight = height;
		return this;
	}

	/**
	 * Clears the position but leaves width and height as they were, so a reader should test
	 * getPosition for null to tell the two placements apart.
	 */
	public XGroundOverlayOptions positionFromBounds(XLatLngBounds bounds) {
		mPosition = null;
		mPositionBounds = bounds;
		return this;
	}

	public Float getAnchorX() {
		return mAnchorX;
	}

	public Float getAnchorY() {
		return mAnchorY;
	}

	public Float getBearing() {
		return mBearing;
	}

	public Float getTransparency() {
		return mTransparency;
	}

	public XBitmapDescriptor getImage() {
		return mImage;
	}

	public XLatLng getPosition() {
		return mPosition;
	}

	public Integer getPositionWidth() {
		return mPositionWidth;
	}

	public Integer getPositionHeight() {
		return mPositionHeight;
	}

	public XLatLngBounds getPositionBounds() {
		return mPositionBounds;
	}

}
