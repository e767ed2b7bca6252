/*
 * Opens the staff mileage web page with the HTTP values built from this activity's plugins,
 * copying "day_time" into "time" when present. Each refresh calls the page's switchDay script with
 * the current day_time rather than reloading the page.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;

import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class UserTrackWebActivity extends BusinessAnalysisSubActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HashMap<String, String> map = WUtils.buildHttpValuesByPlugin(this);
		if(map.containsKey("day_time")){
			map.put("time", map.get("day_time"));
		}
		pushEvent(WQEventCode.Http_GetWebViewUrl,"/web/page/StaffMileage",map);
		
		registerPlugin(new RefreshActivityPlugin(){
			@Override
			public void onRefresh() {
				HashMap<String, String> map = WUtils.buildHttpValuesByPlugin(UserTrackWebActivity.this);
				// The value is inserted unquoted, so the page receives it as a JavaScript literal;
				// a missing day_time becomes switchDay(null).
				String js = String.format("javascript:switchDay(%s)", map.get("day_time"));
				mWebView.loadUrl(js);
			}
		});
	}
}
