/*
 * Stand-in for the AMap map SDK's VisibleRegion: the bounds the map view shows.
 */
package com.amap.api.maps.model;

public class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
