/*
 * Delegates XGroundOverlay removal and visibility to a wrapped Google Maps GroundOverlay; no other
 * overlay properties are exposed here.
 */
package com.garbenor.map.impl.google;

import com.google.android.gms.maps.model.GroundOverlay;
import com.garbenor.map.XGroundOverlay;

public class GMGroundOverlay implements XGroundOverlay{

	private GroundOverlay mGroundOverlay;
	
	public GMGroundOverlay(GroundOverlay groundOverlay){
		mGroundOverlay = groundOverlay;
	}
	
	@Override
	public void remove() {
		mGroundOverlay.remove();
	}

	@Override
	public void setVisible(boolean bVisible) {
		// Hiding keeps the overlay attached so it can be shown again, whereas remove takes it off
		// the map.
		mGroundOverlay.setVisible(bVisible);
	}

	@Override
	public boolean isVisible() {
		return mGroundOverlay.isVisible();
	}

}
