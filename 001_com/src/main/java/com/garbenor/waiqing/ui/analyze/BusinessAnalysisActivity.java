/*
 * Shows the business-analysis web page as a main tab. It requests the page URL through an event
 * and adds a refresh button that is visible only after a load finishes without error. It
 * intercepts every link the page opens: touch events from the page toggle the refresh button,
 * plugins get the next chance, and any other URL opens in BusinessAnalysisSubActivity.
 */
package com.garbenor.waiqing.ui.analyze;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.HomeWebViewActivity;
import com.garbenor.waiqing.activity.WebViewActivity;
import com.garbenor.waiqing.ui.WebUrlOverridePlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class BusinessAnalysisActivity extends HomeWebViewActivity{
	
	private View mViewRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandleTelUrl = false;
		pushEvent(WQEventCode.Http_GetWebViewUrl, new Object[]{"/fun/analyze"});
		mViewRefresh = addImageButtonInRight(R.drawable.selector_stats_btn_refresh);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
	}

	@Override
	protected void onHandlePageFinish() {
		super.onHandlePageFinish();
		// The refresh button appears only when no error was received during this load;
		// onHandlePageError hides it again.
		if(!isReceivedError()){
			mViewRefresh.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onHandlePageError() {
		super.onHandlePageError();
		mViewRefresh.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v == mViewRefresh){
			refresh();
		}else{
			super.onClick(v);
		}
	}

	@Override
	protected boolean onOverrideUrlLoading(String url) {
		// The page reports touch down and touch up through these xbwq URLs, so the refresh button
		// is hidden between the two.
		if(url.startsWith("xbwq://ui-event.touch-down.graph")){
			mViewRefresh.setVisibility(View.GONE);
		}else if(url.startsWith("xbwq://ui-event.touch-up.graph")){
			mViewRefresh.setVisibility(View.VISIBLE);
		}else{
			// The first plugin that returns true consumes the URL, and no sub page is opened.
			for(WebUrlOverridePlugin p : XApplication.getManagers(WebUrlOverridePlugin.class)){
				if(p.onOverrideUrlLoading(this, url)){
					return true;
				}
			}
			// The "title" query parameter becomes the sub page's title. Each branch returns true,
			// so this WebView never navigates away from the analysis page itself.
			Bundle b = WebViewActivity.buildLaunchBundle(url, WUtils.getUrlParam(url, "title"), false, false);
			SystemUtils.launchActivity(this, BusinessAnalysisSubActivity.class, b);
			return true;
		}
		return true;
	}
}
