/*
 * Builds the current function's filter items for a list screen one time. Each item is attached to
 * the activity and seeded with its entry from the "filter_data" extra, then all items are marked
 * created.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ListFilterItemsCreatorImpl implements ListFilterItemsCreator {
	
	BaseActivity mActivity;
	boolean mIsCreated;
	
	public ListFilterItemsCreatorImpl(BaseActivity activity){
		mActivity = activity;
	}
	
	@Override
	public List<FilterItem> createListFilterItems() {
		// Only the first call builds items. Later calls get an empty, immutable list.
		if(!mIsCreated){
			mIsCreated = true;
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity));
			List<FilterItem> list = fc.createFilterItems(mActivity);
			@SuppressWarnings("unchecked")
			HashMap<String, DataContext> values = (HashMap<String, DataContext>) mActivity.getIntent().getSerializableExtra("filter_data");
			for(FilterItem fi : list){
				fi.addListActivityFilter(mActivity);
				if(values != null){
					DataContext dc = values.get(fi.getId());
					// Items with no entry in the saved map are left untouched.
					if(dc != null){
						fi.setCurrentFilterData(dc);
					}
				}
			}
			for(FilterItem fi : list){
				fi.setAllFilterItemCreated();
			}
			return list;
		}else{
			return Collections.emptyList();
		}
	}

}
