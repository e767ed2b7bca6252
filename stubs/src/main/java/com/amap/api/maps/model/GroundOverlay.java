/*
 * Stand-in for the AMap map SDK's GroundOverlay, kept in its map's in-memory list.
 */
package com.amap.api.maps.model;

public class GroundOverlay extends Overlay {

	private GroundOverlayOptions mOptions;

	public GroundOverlay(GroundOverlayOptions options) {
		mOptions = options;
	}
}
