package com.garbenor.common.pulltorefresh;

import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;

import java.util.List;

/**
 * A pull-to-refresh list of one SetBaseAdapter: a refresh replaces its items with the List the
 * events returned, the next page adds to them.
 */
public abstract class SimplePullToRefreshActivity<T> extends PullToRefreshActivity{
	
	protected SetBaseAdapter<T> mSetAdapter;
	
	protected abstract SetBaseAdapter<T> onCreateSetAdapter();
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mSetAdapter = onCreateSetAdapter();
	}
	
	public SetBaseAdapter<T> getSetAdapter(){
		return mSetAdapter;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			mSetAdapter.replaceAll(event.findReturnParam(List.class));
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess()){
			mSetAdapter.addAll(event.findReturnParam(List.class));
		}
	}
}
