/*
 * Handle to a ground overlay, for hiding, showing or removing it.
 */
package com.garbenor.map;

public interface XGroundOverlay {

	public void remove();

	public void setVisible(boolean bVisible);

	public boolean isVisible();

}
