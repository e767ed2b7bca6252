/*
 * Shows the user's current position on a map and returns it to the caller. Continuous locating is
 * turned on, so each new fix moves a single marker. The title's Send button returns longitude,
 * latitude and a location description through setResult, to the request code given to
 * launchForResult.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

public class SendMyLocationActivity extends XMapActivity{

	public static void launchForResult(Activity activity,int requestCode){
		Intent intent = new Intent(activity,SendMyLocationActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The map marker for the current position. It is created on the first fix and moved on later
	 * fixes, so the map never shows more than one.
	 */
	private XMarker mMarker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the map base class sets
		// itself up.
		setIsLocate(true);
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.send);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.my_location;
	}
	
	@Override
	public boolean isContinueLocate() {
		// Returning true keeps locating after the first fix, so onSetMyLocation keeps getting
		// updates.
		return true;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		XLocation myLocation = getMyLocation();
		// Before the first fix, a tap on Send does nothing and the screen stays open.
		if (null != myLocation) {
			Intent intent = new Intent();
			intent.putExtra("lng", myLocation.getLongitude());
			intent.putExtra("lat", myLocation.getLatitude());
			// The caller reads the "lng" and "lat" doubles and the "location" text from the result
			// intent.
			intent.putExtra("location", XLocationManager.getLocationDesc(myLocation));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onSetMyLocation(XLocation myLocation) {
		super.onSetMyLocation(myLocation);
		if (mMarker == null) {
			mMarker = getMap().addMarker(new XMarkerOptions().position(new XLatLng(myLocation.getLatitude(), myLocation.getLongitude())).
					icon(XBitmapDescriptorFactory.fromResource(R.drawable.track_client_red)));
		}else{
			mMarker.setPosition(new XLatLng(myLocation.getLatitude(), myLocation.getLongitude()));
		}
	}
}
