/*
 * Chainable holder for a tab screen's settings: tab loaders in the order added, a title-search
 * flag and a TabAdapterCreator. Its fields are package-private so code in this package can read
 * them.
 */
package com.garbenor.waiqing.ui.a.tab;

import java.util.ArrayList;
import java.util.List;

public final class TabActivityConfiguration {

	List<TabLoadActivityPlugin.TabLoader> mTabLoaders = new ArrayList<TabLoadActivityPlugin.TabLoader>();
	boolean mUseTitleSearch;
	TabAdapterCreator mTabAdapterCreator;
	
	public TabActivityConfiguration useTitleSearch(){
		mUseTitleSearch = true;
		return this;
	}
	
	public TabActivityConfiguration addTabLoader(TabLoadActivityPlugin.TabLoader tc){
		mTabLoaders.add(tc);
		return this;
	}
	
	public TabActivityConfiguration setTabAdapterCreator(TabAdapterCreator c){
		mTabAdapterCreator = c;
		return this;
	}
}
