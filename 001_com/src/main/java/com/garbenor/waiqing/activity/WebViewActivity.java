package com.garbenor.waiqing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.ui.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.WebViewActivityPlugin;
import com.garbenor.waiqing_core.R;

/**
 * Shows a web page: the "url" extra, or the address an Http_GetWebViewUrl event of the screen
 * returns. A page of the company's own server is POSTed with the app's common values ("post"),
 * tel: links dial, and links the subclass takes (onOverrideUrlLoading, e.g. xbwq://) don't load.
 * A failed load shows the fail view; a tap on it loads again.
 * Extras: "url", "title", "hastitle" (default true), "hastab" (the bottom back / forward /
 * refresh bar, default false), "post", "show_bottom" (the page's own bottom bar, hlv).
 */
public class WebViewActivity extends BaseActivity{
	
	public static Bundle buildLaunchBundle(String url,boolean bPost){
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putBoolean("post", bPost);
		return b;
	}
	
	public static Bundle buildLaunchBundle(String url,String title,boolean bHasTab,boolean bPost){
		Bundle b = buildLaunchBundle(url, bPost);
		b.putString("title", title);
		b.putBoolean("hastab", bHasTab);
		return b;
	}
	
	protected WebView				mWebView;
	protected View					mViewFail;
	protected boolean				mHandleTelUrl = true;
	/** Back goes back in the page's history first. */
	protected boolean				mHandleBackPress;
	
	private WebViewActivityPlugin	mWebViewPlugin;
	private String					mUrl;
	private boolean					mPost;
	private boolean					mReceivedError;
	private long					mLoadTime;
	private boolean					mNeedResumeRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = (WebView)findViewById(R.id.wb);
		mViewFail = findViewById(R.id.viewFail);
		mViewFail.setVisibility(View.GONE);
		mViewFail.setOnClickListener(this);
		findViewById(R.id.hlv).setVisibility(getIntent().getBooleanExtra("show_bottom", false) ? View.VISIBLE : View.GONE);
		View tab = findViewById(R.id.viewTab);
		if(getIntent().getBooleanExtra("hastab", false)){
			tab.setVisibility(View.VISIBLE);
			findViewById(R.id.btnBack).setOnClickListener(this);
			findViewById(R.id.btnNext).setOnClickListener(this);
			findViewById(R.id.btnRefresh).setOnClickListener(this);
		}else{
			tab.setVisibility(View.GONE);
		}
		
		mWebViewPlugin = new WebViewActivityPlugin(mWebView).setWebViewClientDelegate(new PageClient());
		onInitWebView();
		registerPlugin(mWebViewPlugin);
		
		String url = getIntent().getStringExtra("url");
		if(!TextUtils.isEmpty(url)){
			loadUrl(url, getIntent().getBooleanExtra("post", false));
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_webview;
		ba.mHasTitle = getIntent().getBooleanExtra("hastitle", true);
		String title = getIntent().getStringExtra("title");
		if(title != null){
			ba.mTitleText = title;
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// after the subclass's onCreate, which may have turned dialing off
		mWebViewPlugin.setHandleTelUrl(mHandleTelUrl);
	}
	
	/** Called once the web view is made, before any page loads. */
	protected void onInitWebView(){
	}
	
	protected void loadUrl(String url,boolean bPost){
		mUrl = url;
		mPost = bPost;
		mReceivedError = false;
		mViewFail.setVisibility(View.GONE);
		if(bPost){
			mWebViewPlugin.requestPostLoadurl(url);
		}else{
			mWebView.loadUrl(url);
		}
	}
	
	/** Loads the page again (the last address asked for), the way it was loaded. */
	public void refresh(){
		mNeedResumeRefresh = false;
		if(mUrl != null){
			loadUrl(mUrl, mPost);
		}
	}
	
	/** The page is loaded again when this screen shows next. */
	public void setNeedResumeRefresh(){
		mNeedResumeRefresh = true;
	}
	
	public boolean isReceivedError(){
		return mReceivedError;
	}
	
	/** Milliseconds since the page last finished loading (0 while none did). */
	public long getLoadTimeElapsed(){
		return mLoadTime == 0 ? 0 : XApplication.getFixSystemTime() - mLoadTime;
	}
	
	public View getButtonBack(){
		return mButtonBack;
	}
	
	/** Opens the date picker on today; the choice comes to onDateChooseResult. */
	protected void showDatePicker(){
		showDatePicker(XApplication.getFixSystemTime(), 0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mNeedResumeRefresh){
			refresh();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(WQEventCode.Http_GetWebViewUrl)){
			if(event.isSuccess()){
				loadUrl(event.findReturnParam(String.class), true);
			}else{
				mViewFail.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(v == mViewFail){
			refresh();
		}else if(id == R.id.btnBack){
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}
		}else if(id == R.id.btnNext){
			if(mWebView.canGoForward()){
				mWebView.goForward();
			}
		}else if(id == R.id.btnRefresh){
			mWebView.reload();
		}else{
			super.onClick(v);
		}
	}
	
	@Override
	public void onBackPressed() {
		if(mHandleBackPress && mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * A link the page follows: true when the screen took it (it is then not loaded). An
	 * xbwq://navigate.native. link goes to the app's managers (WebUrlOverridePlugin) and is taken.
	 */
	protected boolean onOverrideUrlLoading(String url){
		if(url.startsWith("xbwq://navigate.native.")){
			for(WebUrlOverridePlugin p : XApplication.getManagers(WebUrlOverridePlugin.class)){
				if(p.onOverrideUrlLoading(this, url)){
					break;
				}
			}
			return true;
		}
		return false;
	}
	
	protected void onHandlePageFinish(){
		mViewFail.setVisibility(mReceivedError ? View.VISIBLE : View.GONE);
	}
	
	protected void onHandlePageError(){
		mViewFail.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}
	
	private class PageClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return onOverrideUrlLoading(url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mReceivedError = false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			mLoadTime = XApplication.getFixSystemTime();
			onHandlePageFinish();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mReceivedError = true;
			onHandlePageError();
		}
	}
}
