/*
 * A serializable location with latitude, longitude and a range, filled from JSON by
 * JsonParseUtils.parse.
 */
package com.garbenor.waiqing.ui.daka.modle;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Site implements Serializable{
	private static final long serialVersionUID = 1L;
	public double lat,lng;
	public long range;
	public Site(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
	}
}
