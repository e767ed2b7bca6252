/*
 * Replacement of HListView (it.sephiroth.android.library.widget), written from the app's
 * callers: a horizontal list that shows every item of its adapter in a row, with an optional
 * divider between items, scrolls sideways by dragging, and reports a tap on an item (one that
 * the item's own views do not take) as an item click.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * Rebuilds everything on each adapter change: fillFromAdapter asks the adapter for a view at every
 * position and adds all of them as children, onMeasure and onLayout line them up left to right
 * with the divider width between, and scrollTo clamps the offset to the laid-out content. The
 * library's HListView, like Android's ListView, keeps only the visible items as children and
 * recycles the rest, and keeps scrolling in a fling after a drag. This stub holds every item at
 * once and stops scrolling when the finger lifts.
 */
public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillFromAdapter();
		}

		@Override
		public void onInvalidated() {
			fillFromAdapter();
		}
	};

	private Drawable mDivider;
	private int mDividerWidth;
	private Drawable mSelector;
	private int mCacheColorHint;

	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	private int mPressedPosition = -1;

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	@Override
	public View getSelectedView() {
		// Always null here, since this stub keeps no selection; the library's list returns the
		// view of the selected item.
		return null;
	}

	/** Scrolls so that the item at the position starts at the left edge. */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollTo(getChildAt(position).getLeft() - getPaddingLeft(), 0);
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		fillFromAdapter();
	}

	/** The drawable between items, as wide as its intrinsic width; null for none. */
	public void setDivider(Drawable divider) {
		mDivider = divider;
		mDividerWidth = divider == null ? 0 : Math.max(divider.getIntrinsicWidth(), 1);
		requestLayout();
	}

	/** Drawn behind the item being pressed. */
	public void setSelector(Drawable selector) {
		mSelector = selector;
		invalidate();
	}

	/** The list keeps no drawing cache, so the hint is only kept. */
	public void setCacheColorHint(int color) {
		mCacheColorHint = color;
	}

	public int getCacheColorHint() {
		return mCacheColorHint;
	}

	private void fillFromAdapter() {
		int oldCount = getChildCount();
		View[] old = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View convert = i < oldCount
						&& mAdapter.getItemViewType(i) != ListAdapter.IGNORE_ITEM_VIEW_TYPE ? old[i] : null;
				View child = mAdapter.getView(i, convert, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (lp.height >= 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize,
						lp.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
								? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			contentWidth += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = contentWidth + getPaddingLeft() + getPaddingRight();
		int height = maxHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mDividerWidth;
		}
		scrollTo(getScrollX(), 0);
	}

	private int getMaxScrollX() {
		int contentRight = getChildCount() == 0 ? 0
				: getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
		return Math.max(0, contentRight - getWidth());
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mSelector != null && mPressedPosition >= 0 && mPressedPosition < getChildCount()) {
			View pressed = getChildAt(mPressedPosition);
			mSelector.setBounds(pressed.getLeft(), pressed.getTop(), pressed.getRight(), pressed.getBottom());
			mSelector.draw(canvas);
		}
		super.dispatchDraw(canvas);
		if (mDivider != null) {
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mDividerWidth,
						child.getBottom());
				mDivider.draw(canvas);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			mPressedPosition = positionAt(ev.getX());
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mPressedPosition = -1;
			}
			if (mDragging) {
				scrollTo(getScrollX() + (int) (mLastX - ev.getX()), 0);
			}
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			int position = mDragging ? -1 : positionAt(ev.getX());
			mPressedPosition = -1;
			invalidate();
			if (position >= 0 && mAdapter != null && mAdapter.isEnabled(position)) {
				performItemClick(getChildAt(position), position, mAdapter.getItemId(position));
			}
			mDragging = false;
			return true;
		default:
			mPressedPosition = -1;
			mDragging = false;
			invalidate();
			return true;
		}
	}

	/** The position of the item under x (in this view's coordinates), or -1. */
	private int positionAt(float x) {
		float contentX = x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentX >= child.getLeft() && contentX < child.getRight()) {
				return i;
			}
		}
		return -1;
	}
}
