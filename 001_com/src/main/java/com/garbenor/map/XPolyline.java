/*
 * Handle to a line on the map, for reading or changing its style and visibility, or for removing
 * it.
 */
package com.garbenor.map;

import java.util.List;

public interface XPolyline {

	public float getWidth();

	public void setWidth(float width);

	public int getColor();

	public void setColor(int color);

	public float getZIndex();

	public void setZIndex(float zIndex);

	public boolean isVisible();

	public void setVisible(boolean visible);

	public boolean isDottedLine();

	public void remove();

	public List<XLatLng> getPoints();

}
