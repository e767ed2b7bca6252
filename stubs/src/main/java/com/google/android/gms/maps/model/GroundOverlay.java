/*
 * Stand-in for Google Maps' GroundOverlay, kept in its map's in-memory list.
 */
package com.google.android.gms.maps.model;

public class GroundOverlay extends Overlay {

	private GroundOverlayOptions mOptions;

	public GroundOverlay(GroundOverlayOptions options) {
		mOptions = options;
	}
}
