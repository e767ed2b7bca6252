/*
 * Appends a full-height empty-state row after the wrapped rows. With auto mode on, getCount shows
 * the view when the wrapped adapter is empty and hides it otherwise. The row is counted only while
 * the view is visible. Sizing takes two passes: the first render registers a pre-draw listener,
 * onPreDraw records the empty view's top and notifies again, and the next getView sets the view's
 * minimum height from the enclosing list's height.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class EmptyViewAdapterWrapper extends AdapterWrapper implements ViewTreeObserver.OnPreDrawListener{
	
	private CharSequence mEmptyText;
	private View mEmptyView;
	private Context mContext;
	private boolean mAutoShowEmpty = true;
	
	/**
	 * Blocks repeat measuring in onPreDraw; getView clears it while the top or the list height is
	 * unknown, so measuring repeats.
	 */
	private boolean mMeasured;
	private boolean mTopGetted;
	private boolean mAddOnPreDrawed;
	private int mEmptyViewTop;

	public EmptyViewAdapterWrapper(Context context,ListAdapter wrapped) {
		super(wrapped);
		mContext = context;
	}
	
	public EmptyViewAdapterWrapper setAutoShowEmpty(boolean bAuto){
		mAutoShowEmpty = bAuto;
		return this;
	}
	
	public EmptyViewAdapterWrapper setEmptyText(CharSequence cs){
		mEmptyText = cs;
		if(mEmptyView != null){
			internalSetEmptyText();
		}
		return this;
	}
	
	public EmptyViewAdapterWrapper showEmptyView(){
		if(mEmptyView == null){
			// Inflated lazily on first show, at which point any text set earlier is applied.
			mEmptyView = SystemUtils.inflate(mContext, R.layout.xlibrary_view_no_search_result);
			internalSetEmptyText();
			notifyDataSetChanged();
		}else if(mEmptyView.getVisibility() != View.VISIBLE){
			mEmptyView.setVisibility(View.VISIBLE);
			notifyDataSetChanged();
		}
		return this;
	}
	
	public EmptyViewAdapterWrapper hideEmptyView(){
		if(mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE){
			mEmptyView.setVisibility(View.GONE);
			notifyDataSetChanged();
		}
		return this;
	}
	
	private void internalSetEmptyText(){
		TextView tv = (TextView)mEmptyView.findViewById(R.id.tv);
		tv.setText(mEmptyText);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v ;
		if(position == super.getCount()){
			if(!mAddOnPreDrawed){
				mAddOnPreDrawed = true;
				parent.getViewTreeObserver().addOnPreDrawListener(EmptyViewAdapterWrapper.this);
			}
			int height = getListViewHeight(parent);
			if(!mTopGetted || height == 0){
				mMeasured = false;
			}else{
				// Subtracting the top twice leaves an equal gap below. Example: an 800px list with
				// the view at top 100 gives a minimum height of 600.
				mEmptyView.setMinimumHeight(height - mEmptyViewTop * 2);
				mEmptyView.requestLayout();
			}
			// The same view instance is returned every time, ignoring convertView.
			v = mEmptyView;
		}else{
			v = super.getView(position, convertView, parent);
		}
		return v;
	}
	

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == super.getCount() ? super.getViewTypeCount() : super.getItemViewType(position);
	}

	@Override
	public int getCount() {
		final int realCount = super.getCount();
		if(mAutoShowEmpty){
			if(realCount <= 0){
				// Show and hide notify only when visibility actually changes, so the refresh this
				// triggers finds the same state and does not notify again.
				showEmptyView();
			}else{
				hideEmptyView();
			}
		}
		return mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE ? realCount + 1 : realCount;
	}

	@Override
	public boolean onPreDraw() {
		if(mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE && !mMeasured){
			mMeasured = true;
			mEmptyViewTop = mEmptyView.getTop();
			mTopGetted = true;
			notifyDataSetChanged();
		}
		// Returning true lets the current frame draw.
		return true;
	}
	
	private int getListViewHeight(ViewGroup parent){
		ViewGroup temp = parent;
		// Walks up the parents to the first AdapterView; without one the height is 0.
		while(temp != null && !(temp instanceof AdapterView)){
			ViewParent p = temp.getParent();
			temp = p instanceof ViewGroup ? (ViewGroup)p : null;
		}
		return temp != null ? temp.getMeasuredHeight() : 0;
	}
}
