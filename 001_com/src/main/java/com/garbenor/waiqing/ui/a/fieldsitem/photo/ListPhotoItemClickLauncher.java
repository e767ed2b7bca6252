package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Activity;

import com.garbenor.common.LookPhotosActivity;

import java.util.ArrayList;

/**
 * Opens the photo viewer on one photo of a list's photos.
 */
public class ListPhotoItemClickLauncher{
	
	public void launch(Activity activity,String photo,ArrayList<String> photos){
		LookPhotosActivity.launch(activity, photo, photos);
	}
}
