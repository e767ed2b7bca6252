/*
 * Connects a WebView to the activity plugin system and controls how it loads URLs. The constructor
 * registers two event runners. When the plugin attaches to an activity, it installs an internal
 * WebViewClient that checks tel: links and WebUrlOverrideActivityPlugin instances first, then
 * forwards every callback to a delegate. requestPostLoadurl sends a URL through
 * PostUrlHandleRunner. If the URL's host matches the server host, the runner strips the query and
 * encodes it as a form body, and onActivityEventEnd then posts that body. In every other case the
 * original URL is loaded with a plain GET.
 */
package com.garbenor.waiqing.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.http.GetWebViewUrlRunner;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.WUtils;

import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebViewActivityPlugin extends ActivityPlugin<BaseActivity> 
	implements BaseActivity.OnActivityEventEndPlugin{

	/**
	 * One event code is used for the runner registration, the push in requestPostLoadurl and the
	 * check in onActivityEventEnd, so all three match only while this value stays the same.
	 */
	private String				mPostUrlHandleEventCode = "post_url_handle";
	private WebView 			mWebView;
	/**
	 * Receives every callback the internal client does not handle itself; onAttachActivity fills
	 * it with a plain WebViewClient if none was set, so the forwarding calls have a target after
	 * attach.
	 */
	private WebViewClient 		mWebViewClientDelegate;
	private boolean 			mUseHttps;
	/**
	 * When false, tel: links are still consumed but nothing is dialled.
	 */
	private boolean				mHandleTelUrl;
	
	public WebViewActivityPlugin(WebView wv){
		mWebView = wv;
		
		// Registration goes to the global event manager, so each new instance registers runners
		// again under the same codes.
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.Http_GetWebViewUrl,
				new GetWebViewUrlRunner());
		AndroidEventManager.getInstance().registerEventRunner(mPostUrlHandleEventCode,
				new PostUrlHandleRunner());
	}
	
	public WebViewActivityPlugin setWebViewClientDelegate(WebViewClient wvc){
		mWebViewClientDelegate = wvc;
		return this;
	}
	
	public WebViewActivityPlugin setHandleTelUrl(boolean b){
		mHandleTelUrl = b;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		if(mWebViewClientDelegate == null)
			mWebViewClientDelegate = new WebViewClient();
		WUtils.initWebView(mWebView);
		// The internal client is installed, not the delegate, so that tel: and plugin interception
		// run before the delegate sees a URL.
		mWebView.setWebViewClient(mWebViewClient);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Keeps the WebView's own pause and resume in step with the activity lifecycle.
		mWebView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		mWebView.onPause();
	}

	public void requestPostLoadurl(String url){
		// The runner runs asynchronously; its result comes back through onActivityEventEnd.
		mActivity.pushEvent(mPostUrlHandleEventCode,url);
	}

	@Override
	public void onActivityEventEnd(Event event) {
		// On success, return parameter 0 is the URL without its query and index 1 is the encoded
		// form string. Otherwise, for example when the host differs from the server's, the
		// original URL from the event parameters is loaded unchanged.
		if(event.isEventCode(mPostUrlHandleEventCode)){
			if(event.isSuccess()){
				String url = event.findReturnParam(String.class);
				String params = (String)event.getReturnParamAtIndex(1);
				mWebView.postUrl(url, params.getBytes());
			}else{
				String url = event.findParam(String.class);
				mWebView.loadUrl(url);
			}
		}else if(event.getEventCode() == WQEventCode.Http_GetWebViewUrl && event.isSuccess()){
			String url = event.findReturnParam(String.class);
			if(url.startsWith("https")){
				mUseHttps = true;
			}
		}
	}
	
	private WebViewClient mWebViewClient = new WebViewClient(){

		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return mWebViewClientDelegate.shouldOverrideKeyEvent(view, event);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			XApplication.getLogger().info("url:"+url);

			// For "tel:12345", substring(4) gives "12345". True is returned in both branches, so
			// the WebView never tries to load a tel: URL.
			if(url.startsWith("tel:")){
				if(mHandleTelUrl){
					SystemUtils.callPhone(mActivity, url.substring(4));
				}
				return true;
			}else{
				// Plugins are asked in list order, and the first one that returns true stops both
				// the loop and the delegate.
				List<WebUrlOverrideActivityPlugin> list = mActivity.getPlugins(WebUrlOverrideActivityPlugin.class);
				for(WebUrlOverrideActivityPlugin plugin:list){
					if(plugin.onOverrideUrlLoading(url)){
						return true;
					}
				}
				// If the delegate declines, the default WebViewClient decides.
				return mWebViewClientDelegate.shouldOverrideUrlLoading(view, url)?true:super.shouldOverrideUrlLoading(view, url);
			}
		}

		// This and the remaining callbacks forward to the delegate unchanged.
		public void onPageFinished(WebView view, String url) {
			mWebViewClientDelegate.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mWebViewClientDelegate.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mWebViewClientDelegate.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onLoadResource(WebView view, String url) {
			mWebViewClientDelegate.onLoadResource(view, url);
		}

		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return mWebViewClientDelegate.shouldInterceptRequest(view, url);
		}

		public void onTooManyRedirects(WebView view, Message cancelMsg,
				Message continueMsg) {
			mWebViewClientDelegate.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			mWebViewClientDelegate.onFormResubmission(view, dontResend, resend);
		}

		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			mWebViewClientDelegate.doUpdateVisitedHistory(view, url, isReload);
		}

		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			mWebViewClientDelegate.onReceivedSslError(view, handler, error);
		}

		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			mWebViewClientDelegate.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		public void onUnhandledKeyEvent(WebView view,
				KeyEvent event) {
			mWebViewClientDelegate.onUnhandledKeyEvent(view, event);
		}

		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			mWebViewClientDelegate.onScaleChanged(view, oldScale, newScale);
		}

		public void onReceivedLoginRequest(WebView view, String realm,
				String account, String args) {
			mWebViewClientDelegate.onReceivedLoginRequest(view, realm, account, args);
		}};
		
	/**
	 * Static, so it cannot read the plugin's fields; everything travels through the Event's
	 * parameters and return values.
	 */
	private static class PostUrlHandleRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String url = event.findParam(String.class);
			// An invalid URL throws here and ends the run without a success flag, so
			// onActivityEventEnd falls back to loadUrl.
			List<NameValuePair> pairs = URLEncodedUtils.parse(new URI(url), "utf-8");
			RequestParams rp = new RequestParams();
			for(NameValuePair p:pairs){
				rp.add(p.getName(), p.getValue());
			}
			int paramIndex = url.indexOf("?");
			// Called with rp before encoding, so whatever it adds to rp ends up in the posted
			// body.
			addUrlCommonParams(event, url, rp);
			
			ServerInfo si = WQApplication.requestGetServerInfo();
			URL urlServer = new URL(si.url);
			String serverHost = urlServer.getHost();
			URL urlRequest = new URL(url);
			String host = urlRequest.getHost();
			if(serverHost.equals(host)){
				paramIndex = url.indexOf("?");
				if(paramIndex > 0){
					url = url.substring(0,paramIndex);
				}
				event.addReturnParam(url);
				String params = URLEncodedUtils.format(rp.getParamsList(),"UTF-8");
				event.addReturnParam(params);
				event.setSuccess(true);
			}
		}
		
	}
}
