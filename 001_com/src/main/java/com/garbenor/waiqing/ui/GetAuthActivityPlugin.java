/*
 * Holds back a pull-down refresh until an auth request has told the screen its view type. While no
 * view type is known, onWrapPullDownToRefresh puts this plugin in place of the given listener and
 * keeps that listener, so a pull-down sends the auth event instead. When that event succeeds, the
 * view type is stored and reported to the OnGetAuthListener, and the kept listener's refresh runs
 * once before it is dropped.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullDownToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullToRefreshListener;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager.OnEventListener;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.utils.WUtils;

public class GetAuthActivityPlugin extends ActivityPlugin<PullToRefreshActivity> implements
		PullDownToRefreshPlugin,PullToRefreshListener,OnEventListener{
	
	public static interface OnGetAuthListener{
		public void onAuthGetted(int nViewType);
	}
	
	private PullToRefreshListener mWrapListener;
	
	/**
	 * -1 means no auth answer has arrived yet, and only while it stays -1 are refreshes
	 * intercepted.
	 */
	private int mViewType = -1;
	private OnGetAuthListener mOnGetAuthListener;
	
	public GetAuthActivityPlugin(OnGetAuthListener l){
		mOnGetAuthListener = l;
	}
	
	@Override
	public PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> plugin,PullToRefreshListener listener) {
		if(mViewType == -1){
			mWrapListener = listener;
			return this;
		}
		return listener;
	}

	@Override
	public void onPullDownToRefresh() {
		// This plugin is passed as the event listener, so completion lands in onEventRunEnd.
		mActivity.getPullToRefreshPlugin().pushEventWrap(String.valueOf(WQEventCode.HTTP_GetAuth),
				this, WUtils.getParentFunId(mActivity));
	}

	@Override
	public void onPullUpToRefresh() {
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// A failed event changes nothing: the view type stays -1 and the kept listener is not run.
		if(event.isSuccess()){
			Auth auth = event.findReturnParam(Auth.class);
			mViewType = auth.getViewType();
			if(mOnGetAuthListener != null){
				mOnGetAuthListener.onAuthGetted(mViewType);
			}
			if(mWrapListener != null){
				mWrapListener.onPullDownToRefresh();
				mWrapListener = null;
			}
		}
	}

	
}
