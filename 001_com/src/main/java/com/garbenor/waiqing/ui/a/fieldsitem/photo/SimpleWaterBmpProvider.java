/*
 * Fills a watermark view before it is drawn onto a photo. The info line is the formatted time,
 * then the user's name if enabled, then the phone number if any. The location line comes from a
 * WaterMarkLocationProvider, or falls back to a no-location text. Subclasses can append to the
 * info line, supply the location, or pick the offline fallback.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing.ui.a.fieldsitem.photo.WaterMarkHandler.WaterBmpProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SimpleWaterBmpProvider implements WaterBmpProvider {

	private WaterMarkLocationProvider mLocationProvider;
	/**
	 * Name is shown by default; both setters return this for chaining.
	 */
	private boolean mIsShowName = true;
	
	public SimpleWaterBmpProvider setWaterMarkLocationProvider(WaterMarkLocationProvider p){
		mLocationProvider = p;
		return this;
	}
	
	public SimpleWaterBmpProvider setIsShowName(boolean b){
		mIsShowName = b;
		return this;
	}
	
	@Override
	public void onDrawWaterBmp(View view, Bitmap bmp) {
		TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		TextView tvLocation = (TextView) view.findViewById(R.id.tvLocation);
		
		// An empty or null phone is left out together with its separating comma.
		String phone = WUtils.getSelfPhone();
		StringBuffer sb = new StringBuffer();
		sb.append(WaterMarkHandler.formatTime());
		if(mIsShowName){
			sb.append(", ").append(WUtils.getSelfName());
		}
		if(!TextUtils.isEmpty(phone)){
			sb.append(", ").append(phone);
		}
		// Hook called after the default parts are appended and before the text is set, so appended
		// text appears at the end.
		onSetInfo(sb);
		tvInfo.setText(sb);
		
		String location = getLocation();
		// With no location, the offline text is used when isOfflineMode is true and the generic
		// no-location text otherwise.
		if(TextUtils.isEmpty(location)){
			location = WUtils.getString(isOfflineMode() ? 
					R.string.offline_no_location : R.string.water_no_location);
		}
		tvLocation.setText(location);
	}

	public void onSetInfo(StringBuffer sb){
		
	}
	
	/**
	 * Returns null when no location provider is set, which triggers the fallback text.
	 */
	public String getLocation(){
		return mLocationProvider == null ? null : mLocationProvider.getLocation();
	}
	
	public boolean isOfflineMode(){
		return false;
	}

}
