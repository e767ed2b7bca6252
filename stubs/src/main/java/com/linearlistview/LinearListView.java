/*
 * Replacement of LinearListView (com.linearlistview), written from the app's callers, whose fork
 * also reports long clicks and can apply data changes at once: a LinearLayout that holds one
 * child per item of its adapter and reports clicks and long clicks on the items. The children are
 * made again when the adapter's data change: on a posted run by default, so that several changes
 * in a row are applied once, or at once when change-on-post is off or changeNow is called.
 */
package com.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class LinearListView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(LinearListView parent, View view, int position, long id);
	}

	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	private View mEmptyView;
	private boolean mChangeOnPost = true;

	private final Runnable mChangeRunnable = new Runnable() {
		@Override
		public void run() {
			setupChildren();
		}
	};

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		setupChildren();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		setupChildren();
	}

	public final OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
		setupChildren();
	}

	public void setChangeOnPost(boolean changeOnPost) {
		mChangeOnPost = changeOnPost;
	}

	public boolean isChangeOnPost() {
		return mChangeOnPost;
	}

	/** Makes the children again now, dropping a change still waiting to be posted. */
	public void changeNow() {
		removeCallbacks(mChangeRunnable);
		setupChildren();
	}

	private void onDataChanged() {
		if (mChangeOnPost) {
			removeCallbacks(mChangeRunnable);
			post(mChangeRunnable);
		} else {
			setupChildren();
		}
	}

	/** Tells the item click listener; true if there was one. */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	/** Shown instead of this view while the adapter is missing or empty. */
	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		updateEmptyStatus();
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	private void setupChildren() {
		removeCallbacks(mChangeRunnable);
		removeAllViews();
		updateEmptyStatus();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			// Items that are not enabled, like section headers, take no clicks, as in a ListView.
			if (mAdapter.isEnabled(i)) {
				final int position = i;
				final long id = mAdapter.getItemId(i);
				if (mOnItemClickListener != null) {
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							performItemClick(v, position, id);
						}
					});
				}
				if (mOnItemLongClickListener != null) {
					child.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							mOnItemLongClickListener.onItemLongClick(LinearListView.this, v, position, id);
							return true;
						}
					});
				}
			}
			addViewInLayout(child, -1, child.getLayoutParams() == null ? generateDefaultLayoutParams()
					: child.getLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	private void updateEmptyStatus() {
		boolean empty = mAdapter == null || mAdapter.isEmpty();
		if (mEmptyView != null) {
			mEmptyView.setVisibility(empty ? VISIBLE : GONE);
			setVisibility(empty ? GONE : VISIBLE);
		}
	}
}
