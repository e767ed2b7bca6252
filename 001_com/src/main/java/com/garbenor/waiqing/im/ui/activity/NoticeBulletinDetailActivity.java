/*
 * Shows one bulletin whose id comes from the intent. A pull-down pushes "/message/getnotice" with
 * that id, and GetRunner posts it and returns a Detail. On success the title and time are set,
 * then server info is fetched on a background thread and the HTML content is loaded into the
 * WebView with the server URL as its base. Link taps that carry an imgurl parameter open the photo
 * viewer, other http links open WebViewActivity, and all remaining links go to the WebView itself.
 * The list adapter supplies a single fixed view that holds the title, time and WebView.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.WebViewActivity;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class NoticeBulletinDetailActivity extends PullToRefreshActivity{

	private String mId;
	
	@ViewInject(idString="tvTitle")
	TextView mTextViewTitle;
	@ViewInject(idString="tvTime")
	TextView mTextViewTime;
	@ViewInject(idString="wb")
	WebView mWebView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is read once and reused on every pull-down refresh.
		mId = getIntent().getStringExtra("id");
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript stays on for the bulletin HTML, zoom is off, and wide viewport with overview
		// mode makes the page fit the screen width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		
		mWebView.setFocusableInTouchMode(false);
		mWebView.setFocusable(false);
		
		// The code registered here matches the one pushed in onPullDownToRefresh, so refreshes
		// reach GetRunner.
		mEventManager.registerEventRunner("/message/getnotice", new GetRunner());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.notice_bulletin_detail;
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh("/message/getnotice", mId);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return new DetailAdapter(this);
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			// d is final because the AsyncTask callback below reads its content after this method
			// has returned.
			final Detail d = event.findReturnParam(Detail.class);
			mTextViewTitle.setText(d.title);
			mTextViewTime.setText(DateFormatUtils.format(d.time, DateFormatUtils.getBarsYMdHm()));
			
			// The server info request runs off the main thread. A failure is only logged and gives
			// a null result, and the content is still loaded.
			new AsyncTask<Void, Void, ServerInfo>(){
				@Override
				protected ServerInfo doInBackground(Void... params) {
					ServerInfo info = null;
					try {
						info = WQApplication.requestGetServerInfo();
					} catch (Exception e) {
						XApplication.getLogger().info("requestGetServerInfo failed:" + e);
					}
					return info;
				}
				
				@Override
				protected void onPostExecute(ServerInfo result) {
					// The server URL is used as the base so that relative links and images in
					// the content resolve against it. Without it the content still loads.
					mWebView.loadDataWithBaseURL(result != null ? result.url : null, 
							d.content, "text/html","utf-8", "");
				}
			}.execute();
		}
	}
	
	protected WebViewClient mWebViewClient = new WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			XApplication.getLogger().info("url:" + url);
			boolean result = true;
			String pic = WUtils.getUrlParam(url, "imgurl");
			if(TextUtils.isEmpty(pic) == false){
				LookPhotosActivity.launch(NoticeBulletinDetailActivity.this, pic, null);
			}else if(url.startsWith("http")){
				SystemUtils.launchActivity(NoticeBulletinDetailActivity.this, WebViewActivity.class, 
						WebViewActivity.buildLaunchBundle(url, true));
			}else{
				result = false;
			}
			return result;
		}
		
	};
	
	protected WebChromeClient mWebChromeClient = new WebChromeClient(){
	};
	
	/**
	 * Fields are filled from the JSON by JsonParseUtils; time is passed to DateFormatUtils.format
	 * as a long.
	 */
	private static class Detail{
		long time;
		String content;
		String title;
		
		public Detail(JSONObject jo){
			JsonParseUtils.parse(jo, this);
		}
	}
	
	/**
	 * Inflates one view in its constructor and returns that same view for every position.
	 * initInjectedView is called with the activity context and this view, which binds the
	 * activity's ViewInject fields to it.
	 */
	private static class DetailAdapter extends HideableAdapter{
		View mConvertView;
		public DetailAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.notice_bulletin_adapter_detail);
			FinalActivity.initInjectedView(context, mConvertView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}
	
	private static class GetRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// The id is the first event parameter, as pushed by onPullDownToRefresh.
			String id = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams();
			params.add("id", id);
			JSONObject jo = doPost(event, "/message/getnotice", params);
			// Success is set only after the post and the parse have both completed; an exception
			// from either leaves the event unsuccessful.
			event.addReturnParam(new Detail(jo));
			event.setSuccess(true);
		}
	}
}
