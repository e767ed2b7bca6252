package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Hears of item clicks of a pull-to-refresh activity's list; true means the click was handled
 * and no later plugin hears of it.
 */
public interface OnItemClickPlugin extends ActivityBasePlugin{
	
	public boolean onItemClicked(AdapterView<?> parent,Object item,View view);
}
