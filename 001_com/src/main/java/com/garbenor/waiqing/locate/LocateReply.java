package com.garbenor.waiqing.locate;

import com.garbenor.core.IDObject;
import org.json.JSONObject;

/**
 * Where a user was found when asked to locate; the id is the user's.
 */
public class LocateReply extends IDObject {

	private static final long serialVersionUID = 1L;

	public double lat;
	public double lng;
	public String location;
	public String location_type;
	public float acc;

	public LocateReply(String uid, double lat, double lng, String location, int locationType, float acc) {
		super(uid);
		this.lat = lat;
		this.lng = lng;
		this.location = location;
		this.location_type = String.valueOf(locationType);
		this.acc = acc;
	}

	/**
	 * Reads uid, lat, lng, location, location_type and acc.
	 */
	public LocateReply(JSONObject jo) {
		super(jo.optString("uid"));
		lat = jo.optDouble("lat", 0);
		lng = jo.optDouble("lng", 0);
		location = jo.optString("location", null);
		location_type = jo.optString("location_type", null);
		acc = (float) jo.optDouble("acc", 0);
	}

}
