/*
 * Stand-in for Google Maps' BitmapDescriptor: an icon bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/**
	 * Google Maps' BitmapDescriptor offers no such getter.
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public int getWidth() {
		return mBitmap == null ? 0 : mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap == null ? 0 : mBitmap.getHeight();
	}
}
