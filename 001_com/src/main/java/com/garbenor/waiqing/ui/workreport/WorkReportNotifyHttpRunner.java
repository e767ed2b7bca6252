/*
 * Posts a report reminder: the two event params become the form fields, and the post path is the
 * event's string code.
 */
package com.garbenor.waiqing.ui.workreport;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.loopj.android.http.RequestParams;

/**
 * /workreport/notice: param 0 the report type, param 1 the uid to remind.
 */
public class WorkReportNotifyHttpRunner extends XHttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams();
		rp.put("type", (String)event.getParamAtIndex(0));
		rp.put("uid", (String)event.getParamAtIndex(1));
		doPost(event, event.getStringCode(), rp);
		// Reached only when doPost returns without throwing; the reply itself is ignored.
		event.setSuccess(true);
	}
}
