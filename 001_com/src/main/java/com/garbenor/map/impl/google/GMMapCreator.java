/*
 * Plugs the Google Maps implementation into XMap. Loading the class registers an instance as the
 * map creator and a GMLocateCreator as the locate creator. Through the creator XMap gets the
 * fragment class and layout ids, wraps a fragment as a GMMap, and builds bounds and the bitmap and
 * camera-update creators.
 */
package com.garbenor.map.impl.google;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.garbenor.map.MapCreator;
import com.garbenor.map.MapInterface;
import com.garbenor.map.XBitmapDescriptorCreator;
import com.garbenor.map.XCameraUpdateCreator;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBoundsInterface;
import com.garbenor.map.XMap;
import com.garbenor.waiqing.map.impl.google.R;

import java.util.List;

public class GMMapCreator implements MapCreator{
	static{
		XMap.setMapCreator(new GMMapCreator());
		XMap.setLocateCreator(new GMLocateCreator());
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public MapInterface createMap(Fragment map) {
		// The fragment must be a GMSupportMapFragment, the class getFragmentClass names, because
		// it is cast to both types; a null from getMap leaves the GMMap not ready.
		SupportMapFragment smf = (SupportMapFragment)map;
		GMTouchableWrapper tw = ((GMSupportMapFragment)map).getTouchableWrapper();
		GMMap gmMap = new GMMap(smf.getMap(),tw);
		return gmMap;
	}

	@Override
	public String getFragmentClass() {
		return GMSupportMapFragment.class.getName();
	}

	@Override
	public int getFragmentLayoutId() {
		return R.layout.google_map;
	}

	@Override
	public int getFragmentLayoutMapId() {
		return R.id.googleMap;
	}

	@Override
	public XLatLngBoundsInterface createXLatLngBounds(List<XLatLng> lls) {
		// An empty list makes build throw IllegalStateException.
		LatLngBounds.Builder b = LatLngBounds.builder();
		for(XLatLng ll : lls){
			b.include(GMMap.toLatLng(ll));
		}
		return new GMLatLngBounds(b.build());
	}

	@Override
	public XLatLngBoundsInterface createXLatLngBounds(XLatLng ll1, XLatLng ll2) {
		// ll1 is taken as the southwest corner and ll2 as the northeast corner.
		return new GMLatLngBounds(new LatLngBounds(GMMap.toLatLng(ll1), GMMap.toLatLng(ll2)));
	}

	@Override
	public XBitmapDescriptorCreator createBitmapDescriptorCreator() {
		return new GMBitmapDescriptorCreator();
	}

	@Override
	public XCameraUpdateCreator createCameraUpdateCreator() {
		return new GMCameraUpdateCreator();
	}
	
}
