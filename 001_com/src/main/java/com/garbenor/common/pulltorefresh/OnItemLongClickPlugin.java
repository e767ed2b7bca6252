package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Hears of item long clicks; true means the long click was handled.
 */
public interface OnItemLongClickPlugin extends ActivityBasePlugin{
	
	public boolean onItemLongClicked(AdapterView<?> parent,Object item,View view);
}
