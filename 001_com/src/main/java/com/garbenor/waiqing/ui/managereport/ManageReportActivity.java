/*
 * Hosts the management report as a web page on a home tab. onCreate asks for the page URL through
 * an event and adds a refresh button and, when ManageReportManager allows it, a settings button;
 * both appear only after the page finishes without error. Link loads go first to
 * WebUrlOverridePlugins, then to the settings screen or a sub-page activity. A successful settings
 * submit, or any event whose code a ManageReportRefreshPlugin names, marks the page to reload on
 * the next resume.
 */
package com.garbenor.waiqing.ui.managereport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.HomeWebViewActivity;
import com.garbenor.waiqing.activity.WebViewActivity;
import com.garbenor.waiqing.ui.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;

public class ManageReportActivity extends HomeWebViewActivity{
	
	private View mViewRefresh,mViewSet;
	
	private RefreshActivityEventHandler mRefreshEventHandler;
	/**
	 * Used as a set of event codes already registered, so the repeated onResume calls register the
	 * shared handler only once per code.
	 */
	private HashMap<String, String> mRefreshEventCodes = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mViewRefresh = addImageButtonInRight(R.drawable.admin_nav_icon_refresh);
		mViewFail.setVisibility(View.GONE);
		if (ManageReportManager.UseManageSet) {
			mViewSet = addImageButtonInLeft(R.drawable.admin_nav_icon_menu);
		} else {
			// onClick compares v by identity, so this detached view can never match a click.
			mViewSet = new View(this);// 如果不使用，随便new个对象，以保证代码不出错
		}
		pushEvent(WQEventCode.Http_GetWebViewUrl, URLUtils.ManageReport);
		
		mRefreshEventHandler = new RefreshActivityEventHandler();
		// A successful submit on the settings screen fires this event, which makes the report
		// reload when the user comes back.
		registerActivityEventHandlerEx(URLUtils.ManageReportSet, mRefreshEventHandler);
	}
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Collection<ManageReportRefreshPlugin> ps = XApplication
				.getManagers(ManageReportRefreshPlugin.class);
		for (ManageReportRefreshPlugin p : ps) {
			String code = p.getRefreshManageReportEventCode();
			if (!TextUtils.isEmpty(code)) {
				// put returns null only the first time a code is stored, so a handler is
				// registered only for new codes.
				if (mRefreshEventCodes.put(code, code) == null) {
					registerActivityEventHandlerEx(code, mRefreshEventHandler);
				}
			}
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {}
	
	@Override
	public void onClick(View v) {
		if (v == mViewSet) {
			SystemUtils.launchActivity(this, ManageReportSetActivity.class);
		} else if (v == mViewRefresh) {
			refresh();
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	protected void onHandlePageFinish() {
		super.onHandlePageFinish();
		// The buttons stay hidden after an error, since onHandlePageError hides them and only an
		// error-free finish shows them again.
		if (!isReceivedError()) {
			mViewRefresh.setVisibility(View.VISIBLE);
			mViewSet.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onHandlePageError() {
		super.onHandlePageError();
		mViewRefresh.setVisibility(View.GONE);
		mViewSet.setVisibility(View.GONE);
	}
	
	@Override
	protected boolean onOverrideUrlLoading(String url) {
		Collection<WebUrlOverridePlugin> ps = XApplication.getManagers(WebUrlOverridePlugin.class);
		for (WebUrlOverridePlugin p : ps) {
			if (p.onOverrideUrlLoading(this, url)) {
				return true;
			}
		}
		
		// The method always returns true, so no URL loads in this WebView. URLs that are neither
		// the settings scheme nor http are dropped.
		if (url.startsWith("xbwq://navigate.native.manage_setting")) {
			SystemUtils.launchActivity(this, ManageReportSetActivity.class);
		} else if (url.startsWith("http")) {
			Class<?> c = BusinessAnalysisSubActivity.class;
			Bundle b = WebViewActivity.buildLaunchBundle(url,
					WUtils.getUrlParam(url, "title"), false, false);
			SystemUtils.launchActivity(this, c, b);
		}
		return true;
	}
	
	private class RefreshActivityEventHandler implements ActivityEventHandler {
		@Override
		public void onHandleEventEnd(Event event, BaseActivity activity) {
			if (event.isSuccess()) {
				// The page is not reloaded now; it is only flagged to reload when this activity
				// next resumes.
				setNeedResumeRefresh();
			}
		}
	}
}
