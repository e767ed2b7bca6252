/*
 * Converts between map points and screen pixels, and gives the visible area.
 */
package com.garbenor.map;

import android.graphics.Point;

public interface XProjection {

	public Point toScreenLocation(XLatLng location);

	public XLatLng fromScreenLocation(Point screenLocation);

	public XVisibleRegion getVisibleRegion();

}
