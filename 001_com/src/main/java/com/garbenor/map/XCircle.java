/*
 * Handle to a circle on the map, for changing, hiding or removing it.
 */
package com.garbenor.map;

public interface XCircle {

	public void setCenter(XLatLng center);

	public XLatLng getCenter();

	public void setRadius(float r);

	public double getRadius();

	public void remove();

	public void destroy();

	public void setVisible(boolean bVisible);

	public boolean isVisible();

}
