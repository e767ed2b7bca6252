/*
 * Posts a single id to DeleteAddressBooks and marks the event successful once the post returns.
 * The response body is not read.
 */
package com.garbenor.waiqing.addressbooks;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.URLUtils;

public class DeleteInternalAdbRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.add("id", id);
		doPost(event, URLUtils.DeleteAddressBooks, params);
		event.setSuccess(true);
	}

}
