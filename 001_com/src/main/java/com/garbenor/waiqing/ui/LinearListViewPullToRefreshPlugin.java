/*
 * Runs a list inside a ScrollViewEx, using a LinearListView whose child indexes the code treats as
 * adapter positions, so the scroll view does the scrolling and pull-to-refresh itself is switched
 * off. If the wrapped adapter implements StickyHeader, each scroll change finds the first visible
 * row and the row at the bottom edge. It then pins a header for the nearest sticky row at or above
 * the top into a FrameLayout placed over the list, and slides that header up as the next sticky
 * row reaches it. Clicks are forwarded to standard AdapterView listeners through a proxy whose
 * adapter is the endless adapter.
 */
package com.garbenor.waiqing.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.linearlistview.LinearListView;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.ViewTypeRecycler;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.view.ScrollViewEx;
import com.garbenor.waiqing_core.R;

public class LinearListViewPullToRefreshPlugin extends PullToRefreshPlugin<BaseActivity>
	implements LinearListView.OnItemClickListener,ScrollViewEx.OnScrollListener,LinearListView.OnItemLongClickListener{
	
	private LinearListView mListView;
	private ScrollViewEx mScrollView;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	private AdapterViewProxy mAdapterViewProxy;
	
	/**
	 * Set in onPostCreate when the wrapped adapter implements StickyHeader; while it is false,
	 * scroll changes do nothing.
	 */
	private boolean mIsStickyHeader;
	private ViewTypeRecycler mStickyRecycle;
	private FrameLayout mStickyViewWrap;
	/**
	 * The pinned header view now shown and its view type, kept so the view can be returned to
	 * mStickyRecycle under the right type when it is hidden.
	 */
	private View mCurrentStickyView;
	private int mCurrentStickyViewType;
	
	private StickyHeader mStickyHeader;
	
	@Override
    @SuppressLint("NewApi")
    public void onAttachActivity(BaseActivity activity) {
        super.onAttachActivity(activity);
        // The layout must provide R.id.sv as a ScrollViewEx and R.id.llv as a LinearListView, or
        // these casts throw.
        mScrollView = (ScrollViewEx) activity.findViewById(R.id.sv);
        mScrollView.setOnScrollListener(this);
        mListView = (LinearListView) activity.findViewById(R.id.llv);
        mListView.setOnItemClickListener(this);
        mListView.setDividerDrawable(null);
        mListView.setFocusable(false);
        mAdapterViewProxy = new AdapterViewProxy(activity);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		resetAdapter();
		// Checks the adapter wrapped inside mEndlessAdapter; once sticky mode is on the check is
		// skipped, so a later call keeps the same recycler and header source.
		if(!mIsStickyHeader){
			ListAdapter adapter = mEndlessAdapter.getWrappedAdapter();
			if(adapter instanceof StickyHeader){
				mIsStickyHeader = true;
				mStickyRecycle = new ViewTypeRecycler();
				mStickyHeader = (StickyHeader) adapter;
			}
		}
		if(mScrollView != null){
			post(new Runnable() {
				
				@Override
				public void run() {
					mScrollView.scrollTo(0, 0);
				}
			});
		}
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		// This class registers with the LinearListView only when a listener is set, then forwards
		// long clicks to that listener with the proxy as parent.
		mListView.setOnItemLongClickListener(this);
		mOnItemLongClickListener = listener;
	}

	@Override
	public void invalidateViews() {
		mEndlessAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onScrollToFirstItem() {
		super.onScrollToFirstItem();
		if(mScrollView != null){
			mScrollView.smoothScrollTo(0, 0);
		}
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(mIsStickyHeader){
			int p = -1;
			int n = -1;
			int mc = mListView.getChildCount();
			
			// Finds p, the first child whose bottom reaches the top edge t, and n, the first later
			// child whose bottom reaches the bottom edge at t plus the view height. With rows 100
			// high, t 250 and a view 500 high, p is 2 (bottom 300) and n is 7 (bottom 800).
			for(int i = 0;i < mc;++i){
				View view = mListView.getChildAt(i);
				if(p == -1 && view.getBottom() >= t){
					p = i;
				}else if(view.getBottom() >= mScrollView.getHeight() + t){
					n = i;
					break;
				}
			}
			
			// If no child reaches the bottom edge, for example when the content is shorter than
			// the view, n stays -1 and nothing changes.
			if(p >= 0 && n >= 0){
				// mcv counts the visible rows from p to n inclusive: 6 in the example above.
				int mcv = n - p + 1;
				
				int type = mListView.getAdapter().getItemViewType(p);
				// Case one: the first visible row is itself sticky.
				if(isItemViewTypeSticky(type)){
					if(mCurrentStickyView != null){
						goneStickView(mCurrentStickyView);
					}
					
					View view = mListView.getChildAt(p);
					
					// The header is pinned only once the row's top has reached or passed the top
					// edge; otherwise only the old pinned view has been hidden.
					if(view.getTop() - t <= 0){
						View v = mStickyHeader.getStickyHeaderView(mStickyRecycle.obtainView(type), type, p, mListView);
						setCurrentStickyView(v,type);
						// 向上平移前一个Sticky view
						int end = p + mcv;
						// Starts at p + 1 because row p is the one being pinned; the first sticky
						// row below it sets the offset and ends the search.
						for(int i = p + 1;i < end;++i){
							if(offsetByNextStickView(i,p)){
								break;
							}
						}
					}
					return;
				}
				
				boolean bFind = false;
				// Case two: walks up from p to the nearest sticky row above it, whose header stays
				// pinned while its section is in view.
				for(int i = p;i >= 0;--i){
					int type1 = mListView.getAdapter().getItemViewType(i);
					if(isItemViewTypeSticky(type1)){
						if(mCurrentStickyView != null){
							// The old view is returned to the recycler before obtainView, so
							// obtainView can hand the same view back for the new header.
							mStickyRecycle.recycleView(mCurrentStickyViewType, mCurrentStickyView);
						}
						View v = mStickyHeader.getStickyHeaderView(mStickyRecycle.obtainView(type1), type1, i, mListView);
						setCurrentStickyView(v,type1);
						
						bFind = true;
						break;
					}
				}
				
				if(bFind){
					if(mCurrentStickyView != null){
						// 向上平移前一个Sticky view
						int end = p + mcv;
						// Starts at p itself, since row p is not sticky in this case.
						for(int i = p;i < end;++i){
							if(offsetByNextStickView(i,p)){
								break;
							}
						}
					}
					return;
				}
				
				// No sticky row exists at or above p, so the pinned view is hidden and forgotten.
				if(mCurrentStickyView != null){
					goneStickView(mCurrentStickyView);
					mCurrentStickyView = null;
				}
			}
		}
	}
	
	/**
	 * Returns true when row index is sticky, which ends the caller's search. If that row has a
	 * view, a header is also obtained for it and set to GONE, and the pinned header is pushed up
	 * by however far the row's top has entered its area. With a header 40 high, a row top at 500
	 * and a scroll of 480, disY is -20 and the header moves up 20 pixels; a disY of 0 or more
	 * resets it to 0.
	 */
	protected boolean offsetByNextStickView(int index,int p){
		int type = mListView.getAdapter().getItemViewType(index);
		if(isItemViewTypeSticky(type)){
			View nextView = mListView.getChildAt(index);
			if(nextView != null){
				View v = mStickyHeader.getStickyHeaderView(mStickyRecycle.obtainView(type), type, index, mListView);
				goneStickView(v);
				int stickHeight = mCurrentStickyView.getHeight();
				int disY = nextView.getTop() - stickHeight - mScrollView.getScrollY();
				if (disY < 0){
					ViewHelper.setTranslationY(mCurrentStickyView, disY);
				}else{
					ViewHelper.setTranslationY(mCurrentStickyView, 0);
				}
			}
			return true;
		}
		return false;
	}
	
	protected boolean isItemViewTypeSticky(int type){
		// Negative view types are never sticky and are not passed to the adapter.
		if(type < 0){
			return false;
		}
		return mStickyHeader.isItemViewTypeSticky(type); 
	}
	
	/**
	 * Hides any different pinned view first. A view without a parent is added to mStickyViewWrap,
	 * which is created on first use; a view that is already attached is just made visible again.
	 * The view is then recorded as current.
	 */
	protected void setCurrentStickyView(View v,int type){
		if(mCurrentStickyView != null && mCurrentStickyView != v){
			goneStickView(mCurrentStickyView);
		}
		
		if(v.getParent() == null){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
			lp.gravity = Gravity.TOP;
			if(mStickyViewWrap == null){
				mStickyViewWrap = new FrameLayout(mActivity);
				FrameLayout.LayoutParams lpWrap = new FrameLayout.LayoutParams(-1, -2);
				lpWrap.gravity = Gravity.TOP;
				// The wrapper is added through mContentStatusViewProvider, and its top margin is
				// then set so it lines up with the top of the list.
				mContentStatusViewProvider.addContentView(mStickyViewWrap, lpWrap);
				// Here the top margin is the gap between the visible tops of the list and the
				// wrapper's parent on screen; a list top at 300 and a parent top at 100 give 200.
				if(mStickyViewWrap.getParent() != getRefreshView().getParent()){
					// 如果已有headerView
					MarginLayoutParams mlp = (MarginLayoutParams) mStickyViewWrap.getLayoutParams();
					Rect r = new Rect();
					getRefreshView().getGlobalVisibleRect(r);
					
					Rect rDector = new Rect();
					((ViewGroup)mStickyViewWrap.getParent()).getGlobalVisibleRect(rDector);
					
					mlp.topMargin = r.top - rDector.top;
					mStickyViewWrap.setLayoutParams(mlp);
				}else{
					// In the same parent, the wrapper copies the list's own top margin when the
					// list has margin params.
					ViewGroup.LayoutParams rvlp = getRefreshView().getLayoutParams();
					if(rvlp != null && rvlp instanceof MarginLayoutParams){
						MarginLayoutParams mlp = (MarginLayoutParams) mStickyViewWrap.getLayoutParams();
						int topMargin = ((MarginLayoutParams) rvlp).topMargin;
						if(mlp.topMargin != topMargin){
							mlp.topMargin = topMargin;
							mStickyViewWrap.setLayoutParams(mlp);
						}
					}
				}
			}
			mStickyViewWrap.addView(v,lp);
		}else{
			v.setVisibility(View.VISIBLE);
		}
		mCurrentStickyView = v;
		mCurrentStickyViewType = type;
	}
	
	/**
	 * Hides the view; only the current pinned view goes back to the recycler under its recorded
	 * type, and mCurrentStickyView is not cleared here.
	 */
	private void goneStickView(View v){
		v.setVisibility(View.GONE);
		if(v == mCurrentStickyView){
			mStickyRecycle.recycleView(mCurrentStickyViewType, v);
		}
	}

	@Override
	public void setSelection(int pos) {
		if(mScrollView != null){
			View view = mListView.getChildAt(pos);
			if(view != null && view.getTop() > 0){
				mScrollView.scrollTo(0, view.getTop());
			}
		}
	}

	@Override
	public void smoothSetSelection(int pos) {
		if(mScrollView != null){
			View view = mListView.getChildAt(pos);
			if(view != null && view.getTop() > 0){
				mScrollView.smoothScrollTo(0, view.getTop());
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	@Override
	public void resetAdapter() {
		// The animation adapter is given the ListView from getListView, which is a new, unattached
		// ListView on each call and not the view on screen.
		if(mAnimationAdapter == null){
			mListView.setAdapter(mEndlessAdapter);
		}else{
			mAnimationAdapter.setAbsListView(getListView());
			mListView.setAdapter(mAnimationAdapter);
		}
	}

	@Override
	public ListView getListView() {
		return new ListView(mActivity);
	}

	@Override
	public View getRefreshView() {
		return mListView;
	}

	@Override
	public boolean isRefreshing() {
		return false;
	}

	/**
	 * Always true, and the refresh hooks below are empty, because this list has no pull-to-refresh
	 * gesture of its own.
	 */
	@Override
	public boolean isRefreshDisabled() {
		return true;
	}
	
	@Override
	public void onStartRefreshImpl() {
	}
	
	@Override
	protected void onCompleteRefresh() {
	}

	@Override
	public void disableRefresh() {
	}

	@Override
	public void enableRefresh() {
	}

	@Override
	public void onItemClick(LinearListView parent, View view, int position,
			long id) {
		// The proxy is passed as parent, so a listener that calls getAdapter on it gets
		// mEndlessAdapter.
		if(mOnItemClickListener != null){
			mOnItemClickListener.onItemClick(mAdapterViewProxy, view, position, id);
		}
	}

	@Override
	public void onItemLongClick(LinearListView parent, View view, int position,
			long id) {
		if(mOnItemLongClickListener != null){
			mOnItemLongClickListener.onItemLongClick(mAdapterViewProxy, view, position, id);
		}
	}
	
	// Stands in as the AdapterView parent passed to item click listeners
	private class AdapterViewProxy extends AdapterView<ListAdapter>{
		public AdapterViewProxy(Context context) {
			super(context);
		}
		@Override
		public ListAdapter getAdapter() {
			return mEndlessAdapter;
		}
		@Override
		public void setAdapter(ListAdapter adapter) {
			LinearListViewPullToRefreshPlugin.this.setAdapter(adapter);
		}
		@Override
		public View getSelectedView() {
			return null;
		}
		@Override
		public void setSelection(int position) {
			
		}
	}

}
