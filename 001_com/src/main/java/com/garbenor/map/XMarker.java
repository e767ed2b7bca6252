/*
 * Handle to a marker on the map, for changing its position, icon, text and display flags after it
 * is added, or for removing it. setObject and getObject attach any caller value to it.
 */
package com.garbenor.map;

import java.util.List;

public interface XMarker {

	public void setPosition(XLatLng ll);

	public XLatLng getPosition();

	public void setAnchor(float fx, float fy);

	public void setIcon(XBitmapDescriptor xbd);

	public List<XBitmapDescriptor> getIcons();

	public void setTitle(String sTitle);

	public void setSnippet(String sSnippet);

	public void setDraggable(boolean bDraggable);

	public void setVisible(boolean bVisible);

	public boolean isVisible();

	public void setPerspective(boolean bPerspective);

	public void setRotateAngle(int iRotateAngle);

	public void setFlat(boolean bIsFlat);

	public void setToTop();

	public void remove();

	public void destroy();

	public void setObject(Object object);

	public Object getObject();

}
