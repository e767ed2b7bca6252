/*
 * Replacement of the handmark pull-to-refresh base view (com.handmark.pulltorefresh.library),
 * written from the app's callers: a header over a refreshable view; pulling down past the
 * header's height while the view is at its top and letting go starts a refresh, which calls the
 * listener and lasts until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	static final String TEXT_PULL = "Pull to refresh";
	static final String TEXT_RELEASE = "Release to refresh";
	static final String TEXT_REFRESHING = "Loading...";

	private final T mRefreshableView;
	private final TextView mHeaderView;
	private final int mTouchSlop;
	private final int mPullThreshold;

	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mScrollingWhileRefreshingEnabled;
	private boolean mBeingDragged;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setMinHeight(mPullThreshold);
		mHeaderView.setVisibility(GONE);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		// The layout's id belongs to this view, not to the wrapped one.
		mRefreshableView.setId(View.NO_ID);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Makes the view that is refreshed, from the layout's attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so that a pull down means refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh, as a finished pull does: shows the header and calls the listener. */
	public final void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		showHeader(TEXT_REFRESHING);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** Ends the refresh and hides the header. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mBeingDragged = false;
		mHeaderView.setVisibility(GONE);
	}

	public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	public final boolean isScrollingWhileRefreshingEnabled() {
		return mScrollingWhileRefreshingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			// While refreshing the wrapped view keeps its touches only if scrolling is allowed.
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mBeingDragged = false;
			mInitialY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
				mBeingDragged = true;
			}
			break;
		default:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
				mBeingDragged = true;
			}
			if (mBeingDragged) {
				showHeader(isPulledFarEnough(event) ? TEXT_RELEASE : TEXT_PULL);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (event.getAction() == MotionEvent.ACTION_UP && isPulledFarEnough(event)) {
					setRefreshing();
				} else {
					mHeaderView.setVisibility(GONE);
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/** A pull counts at half the finger's travel, and must reach the header's height. */
	private boolean isPulledFarEnough(MotionEvent event) {
		return (event.getY() - mInitialY) / 2 >= mPullThreshold;
	}

	private void showHeader(String text) {
		mHeaderView.setText(text);
		mHeaderView.setVisibility(VISIBLE);
	}
}
