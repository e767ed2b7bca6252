/*
 * Keeps a text description of the device location for stamping onto photos inside a FillActivity.
 * On attach it asks the activity to locate, and onGetLocationFinished stores the description only
 * when locating succeeded. The value is written to the saved-instance bundle and read back after
 * recreation. getLocation returns null until one of these paths sets it.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XLocation;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.utils.WUtils;

public class WaterMarkFillActivityLocationProvider extends ActivityPlugin<FillActivity> implements FillActivity.GetLocationPlugin,WaterMarkLocationProvider{

	private String mLocation;
	
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		activity.requestLocate();
	}

	@Override
	public void onRequestLocate() {
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean bSuccess) {
		if(bSuccess){
			mLocation = WUtils.getLocationDescCheckMock(location).toString();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("water_mask_location", getLocation());
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(savedInstanceState != null){
			String desc = savedInstanceState.getString("water_mask_location");
			// An empty or missing saved value leaves the field as it was.
			if(!TextUtils.isEmpty(desc)){
				mLocation = desc;
			}
		}
	}

	@Override
	public String getLocation() {
		return mLocation;
	}
}
