/*
 * Part of the Google Maps stand-in: what every marker and overlay of a GoogleMap has
 * (visibility, z-index, removal from the map's in-memory list).
 */
package com.google.android.gms.maps.model;

import java.util.List;

public abstract class Overlay {

	private List<Overlay> mOwner;
	boolean mVisible = true;
	float mZIndex;

	/** Called by GoogleMap when the overlay is added to its list. */
	public void attach(List<Overlay> owner) {
		mOwner = owner;
		owner.add(this);
	}

	public void remove() {
		if (mOwner != null) {
			mOwner.remove(this);
			mOwner = null;
		}
	}

	public boolean isRemoved() {
		return mOwner == null;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setZIndex(float zIndex) {
		mZIndex = zIndex;
	}

	public float getZIndex() {
		return mZIndex;
	}
}
