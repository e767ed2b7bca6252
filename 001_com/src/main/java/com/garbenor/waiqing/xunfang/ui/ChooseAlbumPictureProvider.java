/*
 * Opens AlbumActivity with request code 3001, the handler's max count and a copy of its current
 * photos, and hands the "exportpics" list from the result back to the handler.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.content.Intent;

import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;

import java.util.ArrayList;

public class ChooseAlbumPictureProvider implements PhotoFillItemHandler.ChoosePictureProvider {

	@Override
	public void onLaunchChoosePicture(PhotoFillItemHandler handler) {
		AlbumActivity.launchForResult(handler.getActivity(), handler.getMaxCount(), 
				3001, new ArrayList<String>(handler.getPhotos()), true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(PhotoFillItemHandler handler, Intent data) {
		ArrayList<String> nos = (ArrayList<String>) data.getSerializableExtra("exportpics");
		handler.setChoosePics(nos);
	}

}
