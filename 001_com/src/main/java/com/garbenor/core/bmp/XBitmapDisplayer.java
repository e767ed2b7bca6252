/*
 * Lets the image loader set the loaded bitmap on its target directly, with no animation or other
 * change.
 */
package com.garbenor.core.bmp;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the loaded bitmap as it is.
 */
public class XBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// loadedFrom is ignored, so cached and downloaded images appear the same way.
		imageAware.setImageBitmap(bitmap);
	}
}
