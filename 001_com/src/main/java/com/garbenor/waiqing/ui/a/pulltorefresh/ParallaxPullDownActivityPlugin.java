/*
 * Adds a parallax header to a pull-to-refresh list whose height grows as the user drags down from
 * the top. It replaces the standard pull UI with a progress dialog and wraps the list adapter so
 * that the provider's view becomes row 0. Touch events pass through dispatchTouchEvent first: a
 * downward drag starting at the top resizes the header at half the finger speed, between the start
 * height and start plus 60dp. On release, the header springs back. The plugin must be inited
 * before touches arrive, because that step creates the scroller and fetches the list view.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;

public class ParallaxPullDownActivityPlugin extends ActivityPlugin<BaseActivity> implements 
PullToRefreshPlugin.PullToRefreshUIIntercepter,PullToRefreshPlugin.AdapterCreatorPlugin,PullToRefreshPlugin.PullToRefreshInitedPlugin,PullToRefreshPlugin.PullToRefreshCompletePlugin,Runnable{

	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	private ParallaxUIProvider mUIProvider;
	
	/**
	 * The header view whose layout height is changed; it is assigned when the adapter wrapper is
	 * created.
	 */
	private View mChangeHeightView;
	private int mPullDownStartHeight;
	private int mPullDownMaxHeight;
	
	private Scroller mScroller;
	private ListView mListView;
	
	private float mTouchSlot;
	private float mTouchDownY;
	private float mTouchDownX;
	private float mTouchLastY;
	private boolean mIsStartPullDown;
	/**
	 * Armed on a down event while the list shows its first row; mIsStartPullDown is set once a
	 * drag proves to be a downward pull.
	 */
	private boolean mCanHandlePullDown;
	
	public ParallaxPullDownActivityPlugin(PullToRefreshPlugin<?> pullToRefreshPlugin,ParallaxUIProvider uip){
		mPullToRefreshPlugin = pullToRefreshPlugin;
		// Registering as interceptor means refresh UI goes through onInterceptPullToRefreshUI (a
		// progress dialog) instead of the standard pull UI.
		mPullToRefreshPlugin.setPullToRefreshUIIntercepter(this, true);
		mUIProvider = uip;
	}
	
	public ParallaxPullDownActivityPlugin setPullDownStartHeight(int height){
		mPullDownStartHeight = height;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Zero means unset, so the header defaults to a square of screen width.
		if(mPullDownStartHeight == 0){
			mPullDownStartHeight = XApplication.getScreenWidth();
		}
		
	}
	
	@Override
	public boolean onInterceptPullToRefreshUI() {
		mActivity.showXProgressDialog();
		return true;
	}
	
	@Override
	public void onPullToRefreshCompleted(PullToRefreshPlugin<?> plugin) {
		mActivity.dismissXProgressDialog();
	}
	
	@Override
	public void onPullToRefreshPluginInited(PullToRefreshPlugin<?> plugin) {
		mListView = plugin.getListView();
		mScroller = new Scroller(mActivity);
		mTouchSlot = ViewConfiguration.get(mActivity).getScaledTouchSlop();
		// For example, with a 1080px start height at density 3, the max is 1080 + 180 = 1260px.
		mPullDownMaxHeight = mPullDownStartHeight + WUtils.dipToPixel(60);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		mPullToRefreshPlugin.startRefresh();
	}
	
	@Override
	public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin, ListAdapter adapter) {
		return new ParallaxAdapterWrapper(adapter);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		int action = ev.getAction();
		float y = ev.getY();
		if(action == MotionEvent.ACTION_DOWN){
			// A new touch stops any spring-back animation and its pending frame callback.
			mScroller.forceFinished(false);
			mListView.removeCallbacks(this);
			
			if(mListView.getFirstVisiblePosition() == 0){
				if(mCanHandlePullDown == false){
					mCanHandlePullDown = true;
					mTouchDownY = mTouchLastY = ev.getY();
					mTouchDownX = ev.getX();
				}
			}
		}else if(action == MotionEvent.ACTION_MOVE){
			if(mIsStartPullDown){
				// follow the finger at half speed, within start and max height
				float disY = (y - mTouchLastY) / 2;
				mTouchLastY = y;
				int currentHeight = getCurrentPullDownHeight();
				int newHeight = (int)(currentHeight + disY);
				if(disY > 0){
					if(currentHeight < mPullDownMaxHeight){
						setPullDownHeight(Math.min(newHeight, mPullDownMaxHeight));
					}
				}else if(disY < 0){
					if(currentHeight > mPullDownStartHeight){
						setPullDownHeight(Math.max(newHeight, mPullDownStartHeight));
					}
				}
				// Returning without calling super keeps the list from scrolling while the header
				// stretches.
				return result;
			}else if(mCanHandlePullDown){
				float disY = y - mTouchDownY;
				float disX = ev.getX() - mTouchDownX;
				
				mTouchLastY = y;
				
				float absDisY = Math.abs(disY);
				float absDisX = Math.abs(disX);
				// Nothing is decided until the finger passes the touch slop. A mostly-horizontal
				// move or an upward move disarms the pull for the rest of the gesture.
				if(absDisY > mTouchSlot || absDisX > mTouchSlot){
					if(absDisY > absDisX){
						if(disY > 0){
							mIsStartPullDown = true;
							// A copy of the event marked as cancel is sent to the window so the
							// list stops tracking the gesture it already started.
							MotionEvent cancel = MotionEvent.obtain(ev);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							mActivity.getWindow().superDispatchTouchEvent(cancel);
							cancel.recycle();
							return result;
						}else{
							mCanHandlePullDown = false;
						}
					}else{
						mCanHandlePullDown = false;
					}
				}
			}
		}else if(action == MotionEvent.ACTION_CANCEL ||
				action == MotionEvent.ACTION_UP ||
				action == MotionEvent.ACTION_OUTSIDE){
			mCanHandlePullDown = false;
			if(mIsStartPullDown){
				mIsStartPullDown = false;
				// Only a real release animates back; a cancel or outside event snaps to the start
				// height at once.
				if(action == MotionEvent.ACTION_UP){
					smoothSetPullDownHeight(mPullDownStartHeight);
				}else{
					setPullDownHeight(mPullDownStartHeight);
				}
				return result;
			}
		}
		result = super.dispatchTouchEvent(ev);
		return result;
	}
	
	protected void smoothSetPullDownHeight(int newHeight){
		int currentHeight = getCurrentPullDownHeight();
		// The scroller's x axis carries the height; run() applies each step on the list's frame
		// queue until the animation ends.
		mScroller.startScroll(getCurrentPullDownHeight(), 0,
				newHeight - currentHeight, 0);
		mListView.post(this);
	}
	
	protected void setPullDownHeight(int newHeight){
		WUtils.setViewLayoutParamsHeight(mChangeHeightView, newHeight);
	}
	
	@Override
	public void run() {
		if(mScroller.computeScrollOffset()){
			setPullDownHeight(mScroller.getCurrX());
			mListView.post(this);
		}
	}

	protected int getCurrentPullDownHeight(){
		// Reads the measured height, so the value reflects the last layout pass.
		return mChangeHeightView.getMeasuredHeight();
	}
	
	/**
	 * Puts the provider's view at position 0 and shifts all wrapped rows down by one. The header
	 * gets its own view type, equal to the wrapped type count.
	 */
	private class ParallaxAdapterWrapper extends AdapterWrapper implements StickyHeader{

		View mViewWrap;
		
		public ParallaxAdapterWrapper(ListAdapter wrapped) {
			super(wrapped);
			
			mViewWrap = mUIProvider.onCreateView();
			
			mChangeHeightView = mUIProvider.getChangeHeightView();
			// When the resizable view is the root, it is wrapped in a FrameLayout so that its
			// layout params can carry the height.
			if(mChangeHeightView == mViewWrap){
				FrameLayout fl = new FrameLayout(mActivity);
				fl.addView(mViewWrap, new FrameLayout.LayoutParams(-1, mPullDownStartHeight));
				mViewWrap = fl;
			}else{
				WUtils.setViewLayoutParamsHeight(mChangeHeightView, mPullDownStartHeight);
			}
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? super.getViewTypeCount() :
				super.getItemViewType(position - 1);
		}

		@Override
		public int getCount() {
			return super.getCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : super.getItem(position - 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return position == 0 ? mViewWrap : super.getView(position - 1, convertView, parent);
		}
		
		@Override
		public boolean isItemViewTypeSticky(int viewType) {
			return getWrappedAdapter() instanceof StickyHeader ? 
					((StickyHeader)getWrappedAdapter()).isItemViewTypeSticky(viewType) : 
						false;
		}

		@Override
		public View getStickyHeaderView(View convertView, int sectionIndex, int indexInSection, ViewGroup parent) {
			// Positions within the section are shifted back by one to undo the header row.
			return ((StickyHeader)getWrappedAdapter()).getStickyHeaderView(convertView, sectionIndex, 
					indexInSection - 1, parent);
		}
	}
	
	public interface ParallaxUIProvider{
		
		public View onCreateView();
		public View getChangeHeightView();
	}
}
