package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.common.LookPhotosActivity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;

/**
 * Opens the photo viewer on one photo of a list's photos: the viewer the activity's function
 * names (FunctionConfiguration.setListPhotoItemLaunchClass), else LookPhotosActivity.
 */
public class ListPhotoItemClickLauncher{
	
	public void launch(Activity activity,String photo,ArrayList<String> photos){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(activity));
		if(fc != null && fc.getListPhotoItemLaunchClass() != null){
			activity.startActivity(new Intent(activity, fc.getListPhotoItemLaunchClass())
					.putExtra("pic", photo).putExtra("pics", photos));
		}else{
			LookPhotosActivity.launch(activity, photo, photos);
		}
	}
}
