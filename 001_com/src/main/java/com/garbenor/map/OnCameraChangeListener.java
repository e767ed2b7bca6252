/*
 * Told as the map camera moves and when its move finishes.
 */
package com.garbenor.map;

public interface OnCameraChangeListener {

	public void onCameraChange(XCameraPosition cameraPosition);

	public void onCameraChangeFinish(XCameraPosition cameraPosition);

}
