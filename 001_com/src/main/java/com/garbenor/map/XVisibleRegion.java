/*
 * The part of the map currently shown, as bounds.
 */
package com.garbenor.map;

public interface XVisibleRegion {

	public XLatLngBounds getBounds();

}
