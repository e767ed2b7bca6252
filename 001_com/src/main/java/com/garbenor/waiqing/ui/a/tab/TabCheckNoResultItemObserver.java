/*
 * Re-runs the given tab loader's no-result check whenever the observed adapter reports that its
 * item count changed.
 */
package com.garbenor.waiqing.ui.a.tab;

import com.garbenor.adapter.SetBaseAdapter;

public class TabCheckNoResultItemObserver implements SetBaseAdapter.ItemObserver{

	private TabLoadActivityPlugin.TabLoader mTabLoader;
	
	public TabCheckNoResultItemObserver(TabLoadActivityPlugin.TabLoader tl){
		mTabLoader = tl;
	}
	
	@Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
		mTabLoader.checkNoResult();
	}
}
