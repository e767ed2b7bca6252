/*
 * Creates a new PhotoAdapter on every call, with no further setup, for the photo view providers.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.waiqing.adapter.PhotoAdapter;

/**
 * Makes a plain PhotoAdapter.
 */
public class SimplePhotoAdapterCreator implements PhotoViewProvider.PhotoAdapterCreator{

	@Override
	public PhotoAdapter onCreatePhotoAdapter() {
		return new PhotoAdapter();
	}
}
