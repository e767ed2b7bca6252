package com.garbenor.core.bmp;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * An ImageViewAware of a fixed size, so the image is decoded at that size before the view is laid
 * out.
 */
public class XImageViewAware extends ImageViewAware {
	
	private final int mWidth;
	private final int mHeight;

	public XImageViewAware(ImageView imageView,int width,int height) {
		super(imageView);
		mWidth = width;
		mHeight = height;
	}
	
	@Override
	public int getWidth() {
		return mWidth;
	}
	
	@Override
	public int getHeight() {
		return mHeight;
	}
}
