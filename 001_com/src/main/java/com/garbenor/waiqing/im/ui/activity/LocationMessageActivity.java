/*
 * Shows one shared location on a map, using the id, name, lat and lng read from the launching
 * intent. The title says either that this is the user's own location or whose location it is. Once
 * the map is set up, the camera jumps to the point at zoom 18 and a red marker is placed there.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class LocationMessageActivity extends XMapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WUtils.hideView(this, R.id.hlv);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		String id = getIntent().getStringExtra("id");
		// Title fallback order: own-location text for the local user, otherwise the intent name,
		// then the vCard cache name, then the generic location text.
		if(IMKernel.isLocalUser(id)){
			ba.mTitleText = getString(R.string.my_location);
		}else{
			String name = getIntent().getStringExtra("name");
			if(TextUtils.isEmpty(name)){
				name = VCardProvider.getInstance().getCacheName(id);
			}
			if(TextUtils.isEmpty(name)){
				ba.mTitleText = getString(R.string.location);
			}else{
				ba.mTitleText = getString(R.string.location_msg_title, name);
			}
		}
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		double lat = getIntent().getDoubleExtra("lat", 0.0);
		double lng = getIntent().getDoubleExtra("lng", 0.0);
		// A missing extra defaults to 0.0, and a value of exactly 0.0 on either axis leaves the
		// map unmoved with no marker.
		if(lat != 0.0 && lng != 0.0){
			getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(lat, lng), 18));
			// This ImageView is never added to a layout; it exists only so fromView can turn the
			// drawable into the marker icon.
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.track_client_red);
			
			getMap().addMarker(new XMarkerOptions().position(new XLatLng(lat, lng)).icon(XBitmapDescriptorFactory.fromView(iv)));
		}
	}
}
