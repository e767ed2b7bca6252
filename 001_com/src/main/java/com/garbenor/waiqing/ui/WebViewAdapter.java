/*
 * Supplies one WebView as the row view for a list and sets up its loading. The constructor creates
 * the touch-aware MyWebView and registers WebViewActivityPlugin for it. For pull-to-refresh
 * activities it also registers a plugin that, for non-http URLs, resolves the URL through the
 * Http_GetWebViewUrl event. Parameters gathered by addParam are sent with that event, and on
 * success the returned URL and form body are posted into the WebView.
 */
package com.garbenor.waiqing.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.WQEventCode;

import java.util.HashMap;

public class WebViewAdapter extends HideableAdapter{

	private BaseActivity 			mActivity;
	private WebView 				mWebView;
	private String					mUrl;
	/**
	 * Stays null until the first addParam call and is passed as-is, possibly null, with the event.
	 */
	private HashMap<String, String>	mParams;
	
	public WebViewAdapter(BaseActivity activity,String url){
		mActivity = activity;
		mUrl = url;
		mWebView = new MyWebView(activity);
		mActivity.registerPlugin(new WebViewActivityPlugin(mWebView));
		if(mActivity instanceof PullToRefreshActivity){
			mActivity.registerPlugin(new PullToRefreshLoadActivityPlugin());
		}
	}
	
	public WebViewAdapter addParam(String key,String value){
		if(mParams == null){
			mParams = new HashMap<String, String>();
		}
		mParams.put(key, value);
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every position returns the same WebView and convertView is ignored.
		return mWebView;
	}

	/**
	 * 嵌入ListView的WebView,横向滑动超过阈值时禁止父视图拦截触摸事件
	 */
	private static class MyWebView extends WebView{
		
		private float	mTouchSlot;
		private float	mDownX;
		private float	mDownY;
		private boolean	mNeedCheck;
		
		public MyWebView(Context context) {
			super(context);
			
			mTouchSlot = ViewConfiguration.get(context).getScaledTouchSlop();
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The super call keeps the WebView's own scrolling. Forcing true on DOWN makes sure
			// the following MOVE events reach this view.
			boolean bRet = super.onTouchEvent(event);
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				mDownX = event.getX();
				mDownY = event.getY();
				mNeedCheck = true;
				bRet = true;
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(mNeedCheck){
					float disX = Math.abs(event.getX() - mDownX);
					float disY = Math.abs(event.getY() - mDownY);
					// The decision is made once per gesture. With a slop of 16, a move of dx 20
					// and dy 5 locks the parent out. A move of dx 5 and dy 20 only ends the check,
					// so the parent can still take the vertical scroll.
					if(disX > mTouchSlot || disY > mTouchSlot){
						if(disX > disY){
							disallowParentTouch(true);
						}
						mNeedCheck = false;
					}
				}
			}
			return bRet;
		}
		
		private void disallowParentTouch(boolean bDisallow){
			ViewParent parent = getParent();
			if(parent != null){
				parent.requestDisallowInterceptTouchEvent(bDisallow);
			}
		}
	}
	
	private class PullToRefreshLoadActivityPlugin extends ActivityPlugin<PullToRefreshActivity>
		implements PullToRefreshPlugin.PullDownToRefreshPlugin,
		PullToRefreshPlugin.PullToRefreshListener,
		EventManager.OnEventListener{

		private PullToRefreshPlugin.PullToRefreshListener mWrapListener;
		
		@Override
		public PullToRefreshPlugin.PullToRefreshListener onWrapPullDownToRefresh(
				PullToRefreshPlugin<?> pp, PullToRefreshPlugin.PullToRefreshListener listener) {
			// Only URLs without an "http" prefix are taken over; the original listener is saved
			// and run after the page has loaded.
			if(!mUrl.startsWith("http")){
				mWrapListener = listener;
				return this;
			}else{
				return listener;
			}
		}

		@Override
		public void onPullDownToRefresh() {
			// The event code is pushed as its string form, with this object as listener and mUrl
			// and mParams as parameters.
			mActivity.getPullToRefreshPlugin().pushEventWrap(String.valueOf(WQEventCode.Http_GetWebViewUrl),
	        		this,mUrl,mParams );
		}

		@Override
		public void onPullUpToRefresh() {
		}

		@Override
		public void onEventRunEnd(Event event) {
			if(event.isSuccess()){
				// mUrl is overwritten with the returned URL, so any later check in
				// onWrapPullDownToRefresh sees that URL.
				mUrl = event.findReturnParam(String.class);
				String paramString = (String)event.getReturnParamAtIndex(1);
				mWebView.postUrl(mUrl, paramString.getBytes());
				if(mWrapListener != null){
					// The saved listener runs once and is then cleared, so repeated successes
					// don't call it again.
					mWrapListener.onPullDownToRefresh();
					mWrapListener = null;
				}
			}
		}
	}
}
