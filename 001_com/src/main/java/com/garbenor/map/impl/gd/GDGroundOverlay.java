/*
 * Adapts an AMap GroundOverlay to XGroundOverlay and forwards only removal and visibility to the
 * wrapped SDK overlay.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.GroundOverlay;
import com.garbenor.map.XGroundOverlay;

public class GDGroundOverlay implements XGroundOverlay{

	private GroundOverlay mGroundOverlay;
	
	public GDGroundOverlay(GroundOverlay go) {
		mGroundOverlay = go;
	}
	
	@Override
	public void remove() {
		// The wrapper keeps its reference to the SDK overlay after removal.
		mGroundOverlay.remove();
	}

	@Override
	public void setVisible(boolean bVisible) {
		mGroundOverlay.setVisible(bVisible);
	}
	
	@Override
	public boolean isVisible() {
		return mGroundOverlay.isVisible();
	}

}
