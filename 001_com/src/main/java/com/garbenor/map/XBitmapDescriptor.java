/*
 * A marker image of the map implementation, with its width and height.
 */
package com.garbenor.map;

public interface XBitmapDescriptor {

	public int getWidth();

	public int getHeight();

}
