/*
 * Read-only camera state of a map: its zoom level and target point.
 */
package com.garbenor.map;

public interface XCameraPosition {

	public float getZoom();

	public XLatLng getTarget();

}
