/*
 * Stand-in for Google Maps' CameraUpdate: a change of the camera that GoogleMap applies.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	/** The camera after this change, for a map whose camera is now at current. */
	abstract CameraPosition apply(GoogleMap map, CameraPosition current);
}
