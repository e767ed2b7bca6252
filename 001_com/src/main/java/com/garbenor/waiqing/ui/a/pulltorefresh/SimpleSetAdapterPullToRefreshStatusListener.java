/*
 * Fills a set adapter from finished pull-to-refresh events. On success it takes the list at a
 * fixed return-param index, replacing the contents on a single refresh and appending on a bottom
 * load. Failed events and the other two callbacks leave the adapter unchanged.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.Event;

import java.util.List;

public class SimpleSetAdapterPullToRefreshStatusListener implements PullToRefreshPlugin.PullToRefeshStatusListener {

	private SetBaseAdapter mAdapter;
	private int mParamIndex;
	
	public SimpleSetAdapterPullToRefreshStatusListener(SetBaseAdapter<?> adapter,int paramIndex){
		mAdapter =adapter;
		mParamIndex = paramIndex;
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
		if(event.isSuccess()) {
			List list = (List)event.getReturnParamAtIndex(mParamIndex);
			mAdapter.replaceAll(list);
		}
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
		if(event.isSuccess()) {
			List list = (List)event.getReturnParamAtIndex(mParamIndex);
			mAdapter.addAll(list);
		}
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}

}
