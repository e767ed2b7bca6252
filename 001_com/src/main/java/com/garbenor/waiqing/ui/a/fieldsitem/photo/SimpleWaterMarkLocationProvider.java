/*
 * Activity plugin that supplies the watermark location text. It requests a location fix when
 * attached, caches the description and coordinates on success, and cancels the request when the
 * activity is destroyed. The cached values are saved to the instance-state Bundle and restored in
 * onPostCreate.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XLocationManager.OnGetLocationListener;
import com.garbenor.waiqing.utils.WUtils;

public class SimpleWaterMarkLocationProvider extends ActivityPlugin<BaseActivity>
	implements WaterMarkLocationProvider ,OnGetLocationListener{

	/**
	 * Null until a fix succeeds or saved state is restored; the coordinates stay 0 until then.
	 */
	private String mLocation;
	private double mLat,mLng;
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// The request starts as soon as an activity is attached, so a location is often ready
		// before a photo is taken.
		onRequestLocate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location callbacks to this plugin once its activity is gone.
		XLocationManager.cancelLocationListener(this);
	}

	protected void onRequestLocate() {
		XLocationManager.requestGetLocation(this);
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		// A failed fix leaves the previously cached values unchanged.
		if(success){
			mLat = location.getLatitude();
			mLng = location.getLongitude();
			mLocation = WUtils.getLocationDescCheckMock(location).toString();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Description and coordinates are saved under fixed keys that onPostCreate reads back.
		outState.putString("water_mask_location", getLocation());
		outState.putDouble("water_mask_lat", mLat);
		outState.putDouble("water_mask_lng", mLng);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(savedInstanceState != null){
			String desc = savedInstanceState.getString("water_mask_location");
			// Coordinates are restored only together with a non-empty description, so a state
			// saved before any fix leaves the fields untouched.
			if(!TextUtils.isEmpty(desc)){
				mLocation = desc;
				mLat = savedInstanceState.getDouble("water_mask_lat");
				mLng = savedInstanceState.getDouble("water_mask_lng");
			}
		}
	}
	
	@Override
	public String getLocation() {
		return mLocation;
	}
	
	public double getLat(){
		return mLat;
	}
	
	public double getLng(){
		return mLng;
	}
	
}
