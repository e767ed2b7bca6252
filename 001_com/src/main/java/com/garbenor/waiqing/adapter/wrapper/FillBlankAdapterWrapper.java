/*
 * Appends one blank row whose height fills the space left below the wrapped rows. getView for that
 * row measures wrapped rows from the last one upward and subtracts each height from the list
 * height minus 50dp. The blank view is then sized to the remainder. Rows measured this way are
 * kept in per-type lists created in registerDataSetObserver, which therefore must run before the
 * blank row is drawn.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.database.DataSetObserver;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;

public class FillBlankAdapterWrapper extends AdapterWrapper{

	private int mMaxHeight;
	/**
	 * One reusable list of measured row views per wrapped view type, indexed by the type number.
	 */
	private ArrayList<View>[] mScapViews;
	
	public FillBlankAdapterWrapper(ListAdapter wrapped) {
		super(wrapped);
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public int getCount() {
		return super.getCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == super.getCount() ? super.getViewTypeCount() : super.getItemViewType(position);
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		int length = super.getViewTypeCount(); 
		mScapViews = new ArrayList[length];
		for(int i=0;i<length;i++) {
			mScapViews[i] = new ArrayList<View>();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v ;
		if(position == super.getCount()){
			if(convertView == null){
				FrameLayout fl = new FrameLayout(parent.getContext());
				View view = new View(parent.getContext());
				fl.addView(view);
				convertView = fl;
			}
			View view = ((ViewGroup)convertView).getChildAt(0);
			int blankHeight = getMaxHeight(parent);
			int index = super.getCount() -1;
			if(index >= 0){
				for(;index >= 0;index--){
					ArrayList<View> scapViews = mScapViews[super.getItemViewType(index)]; 
					// Taking from the front and adding back at the end rotates through the kept
					// views for each type.
					View scapView = scapViews.size() > 0 ? scapViews.remove(0) : null;
					View childView = super.getView(index, scapView, parent);
					// Width is exactly the screen width and height is unbounded, so each row
					// reports its natural height.
					childView.measure(MeasureSpec.makeMeasureSpec(XApplication.getScreenWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					int height = childView.getMeasuredHeight();
					scapViews.add(childView);
					blankHeight -= height;
					// Example: a 1000px limit with 300px rows leaves 400 for two rows; with four
					// rows the total passes zero at the fourth and the blank is 0.
					if(blankHeight <= 0){
						blankHeight = 0;
						break;
					}
				}
			}
			WUtils.setViewLayoutParamsHeight(view, blankHeight);
			v = convertView;
		}else{
			v = super.getView(position, convertView, parent);
		}
		return v;
	}
	
	
	private int getMaxHeight(ViewGroup parent){
		// Cached once non-zero; a zero result, such as from an unmeasured list or no AdapterView
		// ancestor, is computed again on the next call.
		if(mMaxHeight == 0){
			ViewGroup temp = parent;
			while(temp != null && !(temp instanceof AdapterView)){
				ViewParent p = temp.getParent();
				temp = p instanceof ViewGroup ? (ViewGroup)p : null;
			}
			if(temp != null){
				mMaxHeight = Math.max(0, temp.getMeasuredHeight() - WUtils.dipToPixel(50));
			}
		}
		return mMaxHeight;
	}
}
