/*
 * Told of a tap on the map, with its coordinates.
 */
package com.garbenor.map;

public interface OnMapClickListener {

	public void onMapClick(XLatLng latLng);

}
