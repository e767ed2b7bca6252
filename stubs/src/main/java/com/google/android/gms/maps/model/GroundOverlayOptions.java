/*
 * Stand-in for Google Maps' GroundOverlayOptions: an image placed at a point with a size in
 * metres, or over bounds.
 */
package com.google.android.gms.maps.model;

public class GroundOverlayOptions {

	float mAnchorX = 0.5f;
	float mAnchorY = 0.5f;
	float mBearing;
	float mTransparency;
	BitmapDescriptor mImage;
	LatLng mPosition;
	float mWidth;
	float mHeight;
	LatLngBounds mBounds;

	public GroundOverlayOptions anchor(float x, float y) {
		mAnchorX = x;
		mAnchorY = y;
		return this;
	}

	public GroundOverlayOptions bearing(float bearing) {
		mBearing = bearing;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		// Google Maps throws outside 0 to 1; this keeps any value.
		mTransparency = transparency;
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		mImage = image;
		return this;
	}

	/** The height follows the image's proportions. */
	public GroundOverlayOptions position(LatLng position, float width) {
		float h = mImage == null || mImage.getWidth() == 0 ? width : width * mImage.getHeight() / mImage.getWidth();
		return position(position, width, h);
	}

	public GroundOverlayOptions position(LatLng position, float width, float height) {
		mPosition = position;
		mWidth = width;
		mHeight = height;
		// Google Maps throws here after positionFromBounds; this replaces the bounds.
		mBounds = null;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		mBounds = bounds;
		mPosition = null;
		return this;
	}
}
