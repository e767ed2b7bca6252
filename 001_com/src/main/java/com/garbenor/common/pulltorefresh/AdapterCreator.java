package com.garbenor.common.pulltorefresh;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.core.XEndlessAdapter;

/**
 * Makes the adapters of a pull-to-refresh list: the content, the endless adapter that adds the
 * load-more row under it, and an optional animatable adapter around that (null for none).
 */
public interface AdapterCreator {
	
	public ListAdapter onCreateAdapter();
	
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter wrapped);
	
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter wrap);
}
