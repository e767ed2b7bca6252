/*
 * Map screen titled with the location string. It centres on one coordinate taken from the intent
 * extra "data" and marks that coordinate with a red client pin.
 */
package com.garbenor.waiqing.activity;

import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SimpleLocationMapActivity extends XMapActivity{

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mTitleTextStringId = R.string.location;
	}

	@Override
	protected void setUpMapIfNeeded() {
		super.setUpMapIfNeeded();
		
		// Precondition: the launching intent must carry a SerializableLatLng under "data", because
		// its fields are read without a null check.
		SerializableLatLng latlng = (SerializableLatLng)getIntent().getSerializableExtra("data");
		double lat = latlng.lat;
		double lng = latlng.lng;
		// The camera moves to zoom 18 and a marker is added only when WUtils accepts the
		// coordinates as effective. Otherwise the map keeps its default view.
		if(WUtils.isLocationEffective(lat, lng)){
			getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(lat,lng), 18));
			// The pin is built as an ImageView so the descriptor factory can render it from a
			// view.
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.track_client_red);
			getMap().addMarker(new XMarkerOptions()
						.position(new XLatLng(lat, lng))
						.icon(XBitmapDescriptorFactory.fromView(iv)));
		}
	}
}
