/*
 * Renders a BaseTableAdapter as list rows. Position 0 is the header (table row -1) and position p
 * shows table row p-1; an empty table gives count 0, so no header shows. Each row holds the fixed
 * left cell (column -1) beside a horizontal scroll view of the other cells, with a left shadow
 * over it. Scroll views and shadows are collected in shared lists, and mScrollX keeps all rows
 * aligned: the touched view broadcasts its offset, other rows catch up on layout, and shadow
 * opacity follows the offset.
 */
package com.garbenor.waiqing.ui.a.table;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class TableAdapter extends BaseAdapter implements StickyHeader{
	
	private List<HorizontalScrollView> mScrollViews = new ArrayList<HorizontalScrollView>();
	private List<View> mShadowViews = new ArrayList<View>();
	private int mShadowSize;
	private BaseTableAdapter mTableAdapter;
	/**
	 * Horizontal offset shared by all rows: the last value any row's scroll view reported.
	 */
	private int mScrollX;

	public TableAdapter(BaseTableAdapter ta){
		mTableAdapter = ta;
		mShadowSize = XApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.shadow_size);
	}
	@Override
	public int getCount() {
		int count = mTableAdapter.getRowCount();
		if(count > 0){
			count += 1;
		}else{
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 passes row -1, the header.
		return mTableAdapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// Also registering with the table adapter lets its notifyDataSetChanged refresh this list.
		mTableAdapter.registerDataSetObserver(observer);
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		mTableAdapter.unregisterDataSetObserver(observer);
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return 0;
		}
		return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			LinearLayout llOut = new LinearLayout(parent.getContext());
			llOut.setOrientation(LinearLayout.HORIZONTAL);
			HorizontalScrollView scrollView = new TableHorizontalScrollView(parent.getContext());
			ViewCompat.setOverScrollMode(scrollView, ViewCompat.OVER_SCROLL_NEVER);
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setHorizontalFadingEdgeEnabled(false);
			scrollView.setFadingEdgeLength(0);
			LinearLayout ll = new LinearLayout(parent.getContext());
			scrollView.addView(ll,new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.mLinearLayout = ll;
			FrameLayout flRight = new FrameLayout(parent.getContext());
			llOut.addView(flRight,new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			flRight.addView(scrollView,new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView ivShadow = new ImageView(parent.getContext());
			ViewHelper.setAlpha(ivShadow, calculateAlpha());
			ivShadow.setImageResource(R.drawable.shadow_left);
			flRight.addView(ivShadow,new FrameLayout.LayoutParams(mShadowSize, ViewGroup.LayoutParams.MATCH_PARENT));
			mShadowViews.add(ivShadow);
			
			convertView = llOut;
			convertView.setTag(holder);
			
			mScrollViews.add(scrollView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		int columnCount = mTableAdapter.getColumnCount();
		// A changed column count clears the cells so they are recreated below.
		if(holder.mLinearLayout.getChildCount() != columnCount){
			holder.mLinearLayout.removeAllViews();
		}
		int row = position - 1;
		LinearLayout llOut = (LinearLayout) convertView;
		// A new container holds only the scrolling FrameLayout, so the left cell is created from
		// null and inserted at index 0; a recycled one has two children and reuses child 0.
		View leftView = llOut.getChildCount() > 1 ? llOut.getChildAt(0):null;
		leftView = mTableAdapter.getView(row, -1, leftView, llOut);
		int totalWidth = 0;
		int width = mTableAdapter.getWidth(-1);
		totalWidth += width;
		if(llOut.getChildCount() == 1){
			llOut.addView(leftView,0,new LinearLayout.LayoutParams(
					width, mTableAdapter.getHeight(row)));
		}
		for(int i = 0;i < columnCount;i++){
			View v = holder.mLinearLayout.getChildAt(i);
			v = mTableAdapter.getView(row, i, v, holder.mLinearLayout);
			if(holder.mLinearLayout.getChildCount() <= i){
				holder.mLinearLayout.addView(v, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, mTableAdapter.getHeight(row)));
			}
		}
		for(int i = 0;i < columnCount;i++){
			totalWidth += mTableAdapter.getWidth(i);
		}
		// If all columns fit on screen, the scrolling columns split the space beside the left
		// column equally: screen 1080, left 200 and four columns give (1080-200)/4 = 220 each.
		// Otherwise every column takes column 0's width.
		if(totalWidth < XApplication.getScreenWidth()){
			//最小宽度以屏幕对齐
			width = (XApplication.getScreenWidth() - mTableAdapter.getWidth(-1))/columnCount;
		}else{
			width = mTableAdapter.getWidth(0);
		}
		int childCount = holder.mLinearLayout.getChildCount();
		for(int i = 0;i < childCount;i++){
			WUtils.setViewLayoutParamsWidth(holder.mLinearLayout.getChildAt(i), width);
		}
		return convertView;
	}
	
	@Override
	public boolean isItemViewTypeSticky(int itemViewType) {
		// Only the header row's type is sticky.
		return itemViewType == 0;
	}
	@Override
	public View getStickyHeaderView(View convertView, int itemViewType,
			int position, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
	private float calculateAlpha(){
		// Opacity grows with the offset and caps at 1: a 10 px shadow at offset 5 gives 0.5, and
		// at offset 0 it is invisible.
		return Math.min((float)mScrollX/mShadowSize,1);
	}
	
	private static class ViewHolder{
		LinearLayout mLinearLayout;
	}
	
	/**
	 * The scroll view that last got ACTION_DOWN; only it intercepts, drags and broadcasts its
	 * offset.
	 */
	private HorizontalScrollView mCurrentTouchScrollView;
	
	private class TableHorizontalScrollView extends HorizontalScrollView implements Runnable{
		private int mTouchSlot;
		private boolean mIsBeginDraged;
		private int mLastMotionX;
		
		public TableHorizontalScrollView(Context context) {
			super(context);
			mTouchSlot = ViewConfigurationCompat.getScaledPagingTouchSlop(
					ViewConfiguration.get(context));
		}
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// Rows laid out after a scroll, such as new or recycled ones, post a scrollTo so they
			// match the shared offset once layout ends.
			if(getScrollX() != mScrollX){
				post(this);
			}
		}
		@Override
		public void run() {
			scrollTo(mScrollX, 0);
		}
		
		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// Once mScrollX is updated, views moved by the loop below report an equal offset and
			// do not broadcast again.
			if(mScrollX != l){
				mScrollX = l;
				float alpha = calculateAlpha();
				for(View v : mShadowViews){
					ViewHelper.setAlpha(v, alpha);
				}
				if(this == mCurrentTouchScrollView){
					for(HorizontalScrollView sv : mScrollViews){
						sv.scrollTo(mScrollX, 0);
					}
				}
			}
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			boolean b = false;
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				mCurrentTouchScrollView = this;
				mLastMotionX = (int) ev.getX();
				mIsBeginDraged = false;
			}else{
				if(mCurrentTouchScrollView != this){//不是当前触摸的ScrollView，不截取滑动事件
					return false;
				}
			}
			b = super.onInterceptTouchEvent(ev);
			return b;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			boolean b = false;
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				mCurrentTouchScrollView = this;
				mLastMotionX = (int) ev.getX();
				mIsBeginDraged = false;
			}else{
				if(mCurrentTouchScrollView != this){//不是当前触摸的ScrollView，不截取滑动事件
					return false;
				}
				if(ev.getAction() == MotionEvent.ACTION_MOVE){
					if(!mIsBeginDraged){
						int x = (int) ev.getX();
						int dx = x - mLastMotionX;
						// A horizontal move beyond the paging touch slop tells the parent not to
						// intercept, so the list's vertical scrolling cannot take over the drag.
						if(Math.abs(dx) > mTouchSlot){
							mIsBeginDraged = true;
							ViewParent parent = getParent();
			                if (parent != null) {
			                	parent.requestDisallowInterceptTouchEvent(true);
			                }
						}
					}
				}
			}
			b = super.onTouchEvent(ev);
			return b;
		}
	}
}
