package com.garbenor.map;

public interface OnMarkerClickListener {

	/**
	 * Returns true when the click is consumed.
	 */
	public boolean onMarkerClick(XMarker marker);

}
