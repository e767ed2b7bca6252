/*
 * Decides whether a pull-to-refresh list counts as empty by asking a list of adapters for their
 * row counts; the plugin passed in is not consulted.
 */
package com.garbenor.common.pulltorefresh;

import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty while every checked adapter has no rows.
 */
public class SimpleAdapterEmptyChecker implements AdapterEmptyChecker{
	
	private List<ListAdapter> mAdapters = new ArrayList<ListAdapter>();
	
	public SimpleAdapterEmptyChecker(ListAdapter... adapters){
		for(ListAdapter adapter : adapters){
			addCheckAdapter(adapter);
		}
	}
	
	public SimpleAdapterEmptyChecker addCheckAdapter(ListAdapter adapter){
		// Null and already added adapters are skipped, so each adapter is checked once.
		if(adapter != null && !mAdapters.contains(adapter)){
			mAdapters.add(adapter);
		}
		return this;
	}
	
	public void removeCheckAdapter(ListAdapter adapter){
		mAdapters.remove(adapter);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean onCheckAdapterEmpty(PullToRefreshPlugin prp) {
		// The first adapter with a row ends the check; with no adapters kept, the list counts as
		// empty.
		for(ListAdapter adapter : mAdapters){
			if(adapter.getCount() > 0){
				return false;
			}
		}
		return true;
	}
}
