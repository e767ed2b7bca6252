/*
 * Stand-in for Google Maps' CameraPosition: the centre and zoom level of the map.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
