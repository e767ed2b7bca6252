/*
 * Handle to a polygon on the map, to read or change its outline points, colours, stroke width,
 * stacking order and visibility, or to remove it.
 */
package com.garbenor.map;

import java.util.List;

public interface XPolygon {

	public void setFillColor(int fillColor);

	public int getFillColor();

	public void setStrokeColor(int strokeColor);

	public int getStrokeColor();

	public void setStrokeWidth(float strokeWidth);

	public float getStrokeWidth();

	public float getZIndex();

	public void setZIndex(float zIndex);

	public void setPoints(List<XLatLng> points);

	public List<XLatLng> getPoints();

	public void remove();

	public void setVisible(boolean bVisible);

	public boolean isVisible();

}
