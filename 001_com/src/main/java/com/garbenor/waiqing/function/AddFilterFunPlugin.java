package com.garbenor.waiqing.function;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.List;

/**
 * Adds filter items to the find panel of the function it is registered for.
 */
public interface AddFilterFunPlugin extends FunIdBasePlugin{
	public void onAddFilterItems(BaseActivity activity,List<FilterItem> outFilterItem);
}
