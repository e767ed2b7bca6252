/*
 * Posts the comma-separated ids to AddAddressBooks and parses the response's "list" array into Adb
 * entries. It returns only the entries whose id was among those requested, then marks the event
 * successful.
 */
package com.garbenor.waiqing.addressbooks;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity.Adb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddInternalAdbRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String ids = (String) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.add("id", ids);
		String[] arrids = ids.split(",");
		JSONObject jo = doPost(event, URLUtils.AddAddressBooks, params);
		List<Adb> adbs = JsonParseUtils.parseArrays(jo, "list",Adb.class);
		List<Adb> adds = new ArrayList<Adb>();
		// The response list can hold more than the new ids, so it is filtered against the split
		// request ids.
		for(Adb adb : adbs){
			if(SystemUtils.isArrayContain(arrids, adb.getId())){
				adds.add(adb);
			}
		}
		event.addReturnParam(adds);
		event.setSuccess(true);
	}

}
