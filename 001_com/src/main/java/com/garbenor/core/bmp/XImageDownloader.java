package com.garbenor.core.bmp;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The application's image downloader; subclasses may fetch images another way.
 */
public class XImageDownloader extends BaseImageDownloader {

	public XImageDownloader(Context context) {
		super(context);
	}
}
