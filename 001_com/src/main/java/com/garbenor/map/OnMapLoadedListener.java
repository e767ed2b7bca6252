/*
 * Told when the map has finished loading.
 */
package com.garbenor.map;

public interface OnMapLoadedListener {

	public void onMapLoaded();

}
