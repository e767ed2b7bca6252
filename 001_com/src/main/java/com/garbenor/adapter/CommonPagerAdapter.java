package com.garbenor.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter built like a list adapter: getView makes or refills the page view, and the
 * views of destroyed pages are handed back as convertView.
 */
public abstract class CommonPagerAdapter extends PagerAdapter{
	
	private SparseArray<View> mMapPosToView = new SparseArray<View>();
	private List<View> mRecycleViews = new ArrayList<View>();
	
	protected abstract View getView(View convertView,int position,ViewGroup parent);
	
	/**
	 * The view of a page that is currently instantiated, or null.
	 */
	public View findViewFromPos(int position){
		return mMapPosToView.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mRecycleViews.size() > 0 ? mRecycleViews.remove(0) : null;
		View v = getView(convertView, position, container);
		if(v.getParent() != null){
			((ViewGroup)v.getParent()).removeView(v);
		}
		container.addView(v);
		mMapPosToView.put(position, v);
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View)object;
		container.removeView(v);
		if(mMapPosToView.get(position) == v){
			mMapPosToView.remove(position);
		}
		mRecycleViews.add(v);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
