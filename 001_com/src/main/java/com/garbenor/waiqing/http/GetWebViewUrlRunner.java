package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Http_GetWebViewUrl: param 0 the server path of a page (e.g. "/fun/expenter"), and optionally a
 * map of values for it; the server answers the address to load ("url"), which is returned.
 */
public class GetWebViewUrlRunner extends XHttpRunner{

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		String path = (String)event.getParamAtIndex(0);
		HashMap<String, String> values = event.findParam(HashMap.class);
		JSONObject jo = doPost(event, path, values == null ? new RequestParams() : new RequestParams(values));
		event.addReturnParam(jo.getString("url"));
		event.setSuccess(true);
	}
}
