/*
 * Factory a map backend implements, producing the map wrapper for a fragment, bounds objects,
 * camera and bitmap helpers, and the layout ids and fragment class that host the map.
 */
package com.garbenor.map;

import android.support.v4.app.Fragment;

import java.util.List;

public interface MapCreator {
	
	public XLatLngBoundsInterface createXLatLngBounds(XLatLng sw, XLatLng ne);
	
	public XLatLngBoundsInterface createXLatLngBounds(List<XLatLng> lls);
	
	public MapInterface createMap(Fragment fragment);
	
	public int getFragmentLayoutId();
	
	public int getFragmentLayoutMapId();
	
	public String getFragmentClass();
	
	public XCameraUpdateCreator createCameraUpdateCreator();
	
	public XBitmapDescriptorCreator createBitmapDescriptorCreator();

}
