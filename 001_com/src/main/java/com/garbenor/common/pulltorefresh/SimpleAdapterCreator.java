/*
 * Supplies the adapters of a pull-to-refresh list from the adapter and context given at
 * construction; nothing else is kept or changed between calls.
 */
package com.garbenor.common.pulltorefresh;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.core.XEndlessAdapter;

/**
 * Hands out a given adapter, wrapped in a plain endless adapter and not animated.
 */
public class SimpleAdapterCreator implements AdapterCreator{
	
	private Context mContext;
	private ListAdapter mAdapter;
	
	public SimpleAdapterCreator(Context context,ListAdapter adapter){
		mContext = context;
		mAdapter = adapter;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter;
	}

	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter wrapped) {
		// Each call builds a new endless adapter around the adapter passed in, which need not be
		// the stored one, using the stored context.
		return new XEndlessAdapter(mContext, wrapped);
	}

	@Override
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter wrap) {
		return null;
	}
}
