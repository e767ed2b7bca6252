/*
 * Selects AMap as the map backend: the static initializer registers an instance of this class and
 * a GDLocateCreator with XMap when the class loads. The creator supplies the fragment class name
 * and the layout and view ids used to host it, wraps a fragment's map in GDMap, and hands out GD
 * creators for descriptors, camera updates and bounds.
 */
package com.garbenor.map.impl.gd;

import android.support.v4.app.Fragment;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLngBounds;
import com.garbenor.map.MapCreator;
import com.garbenor.map.MapInterface;
import com.garbenor.map.XBitmapDescriptorCreator;
import com.garbenor.map.XCameraUpdateCreator;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBoundsInterface;
import com.garbenor.map.XMap;
import com.garbenor.waiqing.map.impl.gd.R;

import java.util.List;

public class GDMapCreator implements MapCreator{

	static{
		XMap.setMapCreator(new GDMapCreator());
		XMap.setLocateCreator(new GDLocateCreator());
	}
	
	@Override
	public String getFragmentClass() {
		return "com.amap.api.maps.SupportMapFragment";
	}

	@Override
	public int getFragmentLayoutId() {
		return R.layout.gd_map;
	}

	@Override
	public int getFragmentLayoutMapId() {
		return R.id.gdMap;
	}

	@Override
	public MapInterface createMap(Fragment f) {
		// The fragment must be an AMap SupportMapFragment; any other Fragment makes the cast fail.
		return new GDMap(((SupportMapFragment)f).getMap());
	}

	@Override
	public XBitmapDescriptorCreator createBitmapDescriptorCreator() {
		return new GDBitmapDescriptorCreator();
	}

	@Override
	public XCameraUpdateCreator createCameraUpdateCreator() {
		return new GDCameraUpdateCreator();
	}

	@Override
	public XLatLngBoundsInterface createXLatLngBounds(List<XLatLng> lls) {
		// Each point is added to the builder, so the result is the smallest bounds that enclose
		// every given point.
		LatLngBounds.Builder b = LatLngBounds.builder();
		for(XLatLng ll:lls){
			b.include(GDMap.toLatLng(ll));
		}
		return new GDLatLngBounds(b.build());
	}

	@Override
	public XLatLngBoundsInterface createXLatLngBounds(XLatLng ll1, XLatLng ll2) {
		// The two points go to the LatLngBounds constructor in the order given, with no
		// reordering.
		return new GDLatLngBounds(new LatLngBounds(GDMap.toLatLng(ll1), GDMap.toLatLng(ll2)));
	}

}
