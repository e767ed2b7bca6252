/*
 * Loads tab data off the UI thread. A refresh runs getDatas on a background worker, then hands the
 * list back through setRefreshData on the UI thread with no pagination. Load-more does nothing.
 */
package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.waiqing.WQApplication;

import java.util.List;

public abstract class AsyncLoadTabLoader extends TabLoadActivityPlugin.TabLoader 
										implements Runnable {

	public AsyncLoadTabLoader(String id) {
		super(id);
	}
	
	@Override
	public void onRefreshData() {
		WQApplication.runOnBackground(this);
	}
	
	@Override
	public void onLoadMoreData() {
		
	}
	
	/**
	 * Called on the background thread, so implementations must not touch views.
	 */
	public abstract List<?> getDatas();
	
	@Override
	public void run() {
		final List<?> datas = getDatas();
		WQApplication.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				setRefreshData(datas, null);
			}
		});
	}

}
