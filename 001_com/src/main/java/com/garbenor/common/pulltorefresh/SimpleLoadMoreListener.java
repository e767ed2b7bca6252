/*
 * Drives paging for an endless adapter. Refresh and load-more events are pushed through the
 * activity without a progress view. When an event ends, the returned XHttpPagination is stored and
 * sets whether the adapter has more. The two paths share that stored pagination, and
 * pushLoadMoreEvent reads its offset.
 */
package com.garbenor.common.pulltorefresh;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;

public class SimpleLoadMoreListener implements XEndlessAdapter.OnLoadMoreListener{
	private BaseActivity mActivity;
	private XEndlessAdapter mEndlessAdapter;
	private XHttpPagination mHttpPagination;
	
	/**
	 * Non-null only while a load-more is pushed and not yet ended or cancelled.
	 */
	private Event mLoadMoreEvent;
	
	public SimpleLoadMoreListener(BaseActivity activity,XEndlessAdapter adapter){
		mActivity = activity;
		mEndlessAdapter = adapter;
	}
	
	public void pushRefreshEvent(String code,Object... objs){
		Event e = mActivity.pushEventNoProgress(code, objs);
		cancelLoadMore();
		addRefreshEvent(e);
	}
	
	public void addRefreshEvent(Event e){
		e.addEventListener(new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				// A failed refresh leaves the adapter and stored pagination untouched. A success
				// without pagination hides the bottom view.
				if(event.isSuccess()){
					XHttpPagination p = event.findReturnParam(XHttpPagination.class);
					if(p != null){
						mHttpPagination = p;
						mEndlessAdapter.setHasMore(p.hasMore());
					}else{
						mEndlessAdapter.hideBottomView();
					}
				}
			}
		});
	}
	
	public void cancelLoadMore(){
		if(mLoadMoreEvent != null){
			AndroidEventManager.getInstance().cancelEvent(mLoadMoreEvent);
			mLoadMoreEvent = null;
		}
	}
	
	public void pushLoadMoreEvent(String code,Object... objs){
		XHttpPagination p = mHttpPagination;
		if(objs != null){
			// caller's params followed by the page offset and the pagination itself
			int length = objs.length + 2;
			Object[] newParams = new Object[length];
            for (int index = 0; index < length - 2; index++) {
                newParams[index] = objs[index];
            }
            // For objs {a, b}, length is 4 and newParams becomes {a, b, offset, pagination}.
            newParams[length - 2] = p.getOffset();
            newParams[length - 1] = p;
			mLoadMoreEvent = mActivity.pushEventNoProgress(code, newParams);
		}else{
			mLoadMoreEvent = mActivity.pushEventNoProgress(code, p.getOffset(),p);
		}
		mLoadMoreEvent.addEventListener(new EventManager.OnEventListener() {
			
			@Override
			public void onEventRunEnd(Event event) {
				// Cleared first so a later cancelLoadMore does nothing for an event that has
				// already ended.
				mLoadMoreEvent = null;
				if(event.isSuccess()){
					XHttpPagination p = event.findReturnParam(XHttpPagination.class);
					if(p != null){
						mHttpPagination = p;
						mEndlessAdapter.setHasMore(p.hasMore());
					}else{
						mEndlessAdapter.hideBottomView();
					}
				}else{
					// Unlike a refresh, a failed load-more puts the adapter into its load-failed
					// state.
					mEndlessAdapter.setLoadFail();
				}
			}
		});
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Pushes no event itself; it only ends the adapter's loading state.
		adapter.endLoad();
	}

}
