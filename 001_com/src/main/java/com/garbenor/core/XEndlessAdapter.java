package com.garbenor.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.library.R;

/**
 * Wraps a list adapter and adds a bottom row that loads the next page: when the row comes into
 * view while there is more, the listener is asked to load it. The row shows the load going on,
 * or that it failed (a tap tries again).
 */
public class XEndlessAdapter extends BaseAdapter {
	
	public interface OnLoadMoreListener{
		public void onStartLoadMore(XEndlessAdapter adapter);
	}
	
	private final Context		mContext;
	private final ListAdapter	mWrapped;
	private OnLoadMoreListener	mOnLoadMoreListener;
	
	private boolean	mShowBottom = true;
	private boolean	mUseLoadMore = true;
	private boolean	mVisible = true;
	private boolean	mHasMore = true;
	private boolean	mLoading;
	private boolean	mLoadFail;
	/** the item count when the last load was asked for; asked once per count */
	private int		mRequestedAtCount = -1;
	
	public XEndlessAdapter(Context context,ListAdapter wrapped){
		mContext = context;
		mWrapped = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}
	
	/**
	 * False: no bottom row, the list is not paged.
	 */
	public void setUseLoadMore(boolean use){
		mUseLoadMore = use;
		notifyDataSetChanged();
	}
	
	/**
	 * False: the list shows no rows at all.
	 */
	public void setVisible(boolean visible){
		mVisible = visible;
		notifyDataSetChanged();
	}
	
	public ListAdapter getWrappedAdapter(){
		return mWrapped;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener listener){
		mOnLoadMoreListener = listener;
	}
	
	/**
	 * Shows the bottom row while there is more, hides it when not.
	 */
	public void setHasMore(boolean hasMore){
		mHasMore = hasMore;
		mLoadFail = false;
		mRequestedAtCount = -1;
		mShowBottom = hasMore;
		notifyDataSetChanged();
	}
	
	public boolean hasMore(){
		return mHasMore;
	}
	
	public void hideBottomView(){
		mShowBottom = false;
		notifyDataSetChanged();
	}
	
	public void showBottomView(){
		mShowBottom = true;
		notifyDataSetChanged();
	}
	
	/**
	 * The page load has ended.
	 */
	public void endLoad(){
		mLoading = false;
		notifyDataSetChanged();
	}
	
	/**
	 * The page load failed: the bottom row offers to try again.
	 */
	public void setLoadFail(){
		mLoading = false;
		mLoadFail = true;
		notifyDataSetChanged();
	}
	
	public boolean isLoading(){
		return mLoading;
	}
	
	private boolean isBottom(int position){
		return isBottomShown() && position == mWrapped.getCount();
	}

	private boolean isBottomShown(){
		return mShowBottom && mUseLoadMore;
	}

	@Override
	public int getCount() {
		if(!mVisible){
			return 0;
		}
		return mWrapped.getCount() + (isBottomShown() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isBottom(position) ? null : mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isBottom(position) ? -1 : mWrapped.getItemId(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(isBottom(position)){
			return mWrapped.getViewTypeCount();
		}
		return mWrapped.getItemViewType(position);
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return isBottom(position) ? false : mWrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(!isBottom(position)){
			return mWrapped.getView(position, convertView, parent);
		}
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xlibrary_footer_bottomload, parent, false);
		}
		View pb = convertView.findViewById(R.id.pb);
		TextView tv = (TextView)convertView.findViewById(R.id.tv);
		if(mLoadFail){
			pb.setVisibility(View.GONE);
			tv.setText(R.string.xlibrary_load_fail);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLoadFail = false;
					mRequestedAtCount = -1;
					startLoad();
					notifyDataSetChanged();
				}
			});
		}else{
			pb.setVisibility(View.VISIBLE);
			tv.setText(R.string.xlibrary_loading);
			convertView.setOnClickListener(null);
			if(mHasMore && !mLoading && mRequestedAtCount != mWrapped.getCount()){
				startLoad();
			}
		}
		return convertView;
	}
	
	private void startLoad(){
		if(mOnLoadMoreListener != null){
			mRequestedAtCount = mWrapped.getCount();
			mLoading = true;
			mOnLoadMoreListener.onStartLoadMore(this);
		}
	}
}
