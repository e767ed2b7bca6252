package com.garbenor.waiqing.ui.workreport;

import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * Posts the event's values to the report-data path and returns a ReportData.
 */
public class GetReportDataRunner extends SimpleBaseRunner {

	public GetReportDataRunner(String url) {
		super(url);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doPost(event, getUrl(event), buildParams(event));
		event.addReturnParam(JsonParseUtils.parseAll(jo, new ReportData()));
		event.setSuccess(true);
	}
}
