/*
 * Posts the current online status to "/locus/online": id, time and status come from params 0, 2
 * and 3, and the location fields from the XLocation param through locationToParams.
 */
package com.garbenor.waiqing.locate;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class UploadTimelyLocationRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		// Read by position, so strings must sit at indexes 0, 2 and 3; anything else there throws
		// ClassCastException.
		String id = (String) event.getParamAtIndex(0);
		XLocation location = (XLocation) event.findParam(XLocation.class);
		String time = (String) event.getParamAtIndex(2);
		String status = (String) event.getParamAtIndex(3);
		
		RequestParams params = new RequestParams(locationToParams(location));
		params.add("id", id);
		params.add("uptime", time);
		params.add("status", status);
		doPost(event, "/locus/online", params);
		event.setSuccess(true);
	}
	
	public static HashMap<String, String> locationToParams(XLocation xLocation){
		HashMap<String, String> mapValues = new HashMap<String, String>();
		// A null location gives an empty map, so the request then carries only id, uptime and
		// status.
		if(xLocation != null){
			mapValues.put("lng", String.valueOf(xLocation.getLongitude()));
			mapValues.put("lat", String.valueOf(xLocation.getLatitude()));
			mapValues.put("location",XLocationManager.getLocationDesc(xLocation));
			mapValues.put("location_type", WUtils.getLocationTypeHttpParam(xLocation));
			mapValues.put("acc", String.valueOf(xLocation.getAccuracy()));
		}
		return mapValues;
	}
	
}
