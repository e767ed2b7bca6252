/*
 * Gives the photo field a new PhotoAdapter on each call, with its add-photo tile set to the
 * check_add_photo drawable.
 */
package com.garbenor.waiqing.ui.daka;

import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider;

public class DakaPhotoAdapterCreator implements PhotoViewProvider.PhotoAdapterCreator {

    @Override
    public PhotoAdapter onCreatePhotoAdapter() {
    	PhotoAdapter pa = new PhotoAdapter();
    	pa.setAddPhotoResId(R.drawable.check_add_photo);
        return pa;
    }

}
