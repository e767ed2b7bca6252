/*
 * Builds a clock-in record from one JSON object: the whole object is read as its current DakaType,
 * and its "detail" array becomes DakaActivity.DakaLocation entries.
 */
package com.garbenor.waiqing.ui.daka.modle;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.daka.DakaActivity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DakaClockin implements Serializable{
	
    private static final long serialVersionUID = 1L;

	public DakaType curentdatatype;

	public List<DakaActivity.DakaLocation> detail;


    public DakaClockin(JSONObject jo) {
		curentdatatype=new DakaType(jo);
		// If "detail" is missing or not an array, the exception is printed and detail stays null.
		try {
			detail = JsonParseUtils.parseArrays(jo.getJSONArray("detail"), DakaActivity.DakaLocation.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
