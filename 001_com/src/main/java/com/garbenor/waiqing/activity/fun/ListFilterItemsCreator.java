package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.List;

/**
 * Makes the filter items of a list screen.
 */
public interface ListFilterItemsCreator{
	public List<FilterItem> createListFilterItems();
}
