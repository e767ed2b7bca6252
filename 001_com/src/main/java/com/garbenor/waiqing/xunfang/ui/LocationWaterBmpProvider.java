/*
 * Activity plugin that keeps a current location description and draws photo watermarks with it. It
 * seeds the text from the last known location on attach. It then listens for location updates
 * either for the whole activity life or only while resumed, as chosen by setPauseCancelLocate,
 * which must be called before attach to take effect. Drawing goes to a lazily built
 * SimpleWaterBmpProvider that fills tvInfo and tvLocation.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.SimpleWaterBmpProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.WaterMarkHandler;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.XUtils;

public class LocationWaterBmpProvider extends ActivityPlugin<Activity> 
		implements WaterMarkHandler.WaterBmpProvider,
			XLocationManager.OnGetLocationListener{

	/**
	 * If true, the listener is requested on resume and cancelled on pause. If false, it is
	 * requested on attach and cancelled on destroy. Each pair checks the same flag, so every
	 * request has a matching cancel.
	 */
	boolean mPauseCancelLocate;
	String mLocationDesc;

	private WaterMarkHandler.WaterBmpProvider mWaterBmpProvider;
	
	public LocationWaterBmpProvider setPauseCancelLocate(boolean b){
		mPauseCancelLocate = b;
		return this;
	}

	@Override
	protected void onAttachActivity(Activity activity) {
		super.onAttachActivity(activity);
		XLocation location = XLocationManager.getLastKnownLocation();
		if(location != null){
			setLocationDesc(WUtils.getLocationDescCheckMock(location).toString());
		}
		if(!mPauseCancelLocate){
			XLocationManager.requestGetLocation(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!mPauseCancelLocate){
			XLocationManager.cancelLocationListener(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mPauseCancelLocate){
			XLocationManager.requestGetLocation(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mPauseCancelLocate){
			XLocationManager.cancelLocationListener(this);
		}
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean bSuccess) {
		// A failed fix keeps the previous description.
		if(bSuccess){
			setLocationDesc(WUtils.getLocationDescCheckMock(location).toString());
		}
	}

	public void setLocationDesc(String locationDesc) {
		this.mLocationDesc = locationDesc;
	}
	
	public String getLocationDesc(){
		return mLocationDesc;
	}

	@Override
	public void onDrawWaterBmp(View view, Bitmap bmp) {
		// Built on the first draw and reused afterwards.
		if(mWaterBmpProvider == null){
			mWaterBmpProvider = new SimpleWaterBmpProvider(){
				
				@Override
				public boolean isOfflineMode() {
					return WUtils.isOfflineMode(LocationWaterBmpProvider.this.mActivity);
				}
				
				@Override
				public String getLocation() {
					return LocationWaterBmpProvider.this.getLocationDesc();
				}
				
				@Override
				public void onDrawWaterBmp(View view, Bitmap bmp) {
					TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
					TextView tvLocation = (TextView) view.findViewById(R.id.tvLocation);
					String phone = WUtils.getSelfPhone();
					StringBuffer sb = new StringBuffer();
					// With both the name and phone settings on, the info reads "time, name,
					// phone". An empty phone is skipped whatever the setting.
					sb.append(WaterMarkHandler.formatTime());
					if(XUtils.isWaterPhotoUseName()){
						sb.append(", ").append(WUtils.getSelfName());
					}
					if (!TextUtils.isEmpty(phone)) {
						if (XUtils.isWaterPhotoUsePhone()) {
							sb.append(", ").append(phone);
						}
					}
					// Hook that may change the text before it is shown.
					onSetInfo(sb);
					tvInfo.setText(sb);
					
					String location = getLocation();
					// A null or empty description shows the offline text in offline mode and the
					// no-location text otherwise.
					if (TextUtils.isEmpty(location)) {
						location = WUtils.getString(isOfflineMode() ? R.string.offline_no_location
								: R.string.water_no_location);
					}
					tvLocation.setText(location);
				}
			};
		}
		mWaterBmpProvider.onDrawWaterBmp(view, bmp);
	}

}
