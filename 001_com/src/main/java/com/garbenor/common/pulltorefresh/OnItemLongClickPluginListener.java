package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.BaseActivity;

/**
 * Passes the long-clicked item to the activity, when it is an OnItemLongClickPlugin, then to its
 * OnItemLongClickPlugins, until one handles it.
 */
public class OnItemLongClickPluginListener implements AdapterView.OnItemLongClickListener{
	
	private BaseActivity mActivity;
	
	public OnItemLongClickPluginListener(BaseActivity activity){
		mActivity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(mActivity instanceof OnItemLongClickPlugin){
			if(((OnItemLongClickPlugin)mActivity).onItemLongClicked(parent, item, view)){
				return true;
			}
		}
		for(OnItemLongClickPlugin p : mActivity.getPlugins(OnItemLongClickPlugin.class)){
			if(p != mActivity && p.onItemLongClicked(parent, item, view)){
				return true;
			}
		}
		return false;
	}
}
