package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.HashMap;
import java.util.List;

/**
 * A screen the find panel filters: it gives its filter items and reloads with the chosen
 * values, keyed by filter item id.
 */
public interface FindReceiver extends ActivityBasePlugin{
	public List<FilterItem> getAllFilterItems();
	public void refresh(HashMap<String, DataContext> param);
}
