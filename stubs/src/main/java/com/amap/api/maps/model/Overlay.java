/*
 * Part of the AMap stand-in: what every marker and overlay of an AMap has (visibility, z-index,
 * removal from the map's in-memory list).
 */
package com.amap.api.maps.model;

import java.util.List;

public abstract class Overlay {

	private List<Overlay> mOwner;
	boolean mVisible = true;
	float mZIndex;

	/** Called by AMap when the overlay is added to its list. */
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
