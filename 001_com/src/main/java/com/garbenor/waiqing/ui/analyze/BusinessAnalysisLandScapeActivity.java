package com.garbenor.waiqing.ui.analyze;

import android.os.Bundle;
import android.view.View;

/**
 * A chart page in full screen (landscape, set in the manifest); the page's exit link closes it.
 */
public class BusinessAnalysisLandScapeActivity extends BusinessAnalysisSubActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRelativeLayoutTitle.setVisibility(View.GONE);
	}

	@Override
	protected boolean onOverrideUrlLoading(String url) {
		if(url.startsWith("xbwq://navigate.full.exit")){
			finish();
			return true;
		}
		return super.onOverrideUrlLoading(url);
	}
}
