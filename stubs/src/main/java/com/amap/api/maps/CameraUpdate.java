/*
 * Stand-in for the AMap map SDK's CameraUpdate: a change of the camera that AMap applies.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

	/** The camera after this change, for a map whose camera is now at current. */
	abstract CameraPosition apply(AMap map, CameraPosition current);
}
