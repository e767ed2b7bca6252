package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.ServerInfo;

import org.json.JSONObject;

/**
 * Asks the server where the company's server is (event code URLUtils.GetServer, param 0 the
 * company name); returns its ServerInfo.
 */
public class GetServerRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams();
		rp.add("com_name", (String)event.getParamAtIndex(0));
		JSONObject jo = doPost(event, URLUtils.getCompleteUrl(URLUtils.GetServer), rp);
		event.addReturnParam(new ServerInfo(jo));
		event.setSuccess(true);
	}
}
