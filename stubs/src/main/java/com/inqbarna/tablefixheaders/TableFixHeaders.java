/*
 * Replacement of the TableFixHeaders view (com.inqbarna.tablefixheaders), written from the app's
 * callers: a table whose header row and header column stay in place while the cells scroll
 * under them, by dragging or by scrollTo.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ViewGroup {

	private BaseTableAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	/** Cell views by [row + 1][column + 1]; index 0 holds the headers. */
	private View[][] mCells = new View[0][0];
	private int[] mWidths = new int[0];
	private int[] mHeights = new int[0];

	private int mCellScrollX;
	private int mCellScrollY;
	private final int mTouchSlop;
	private float mLastX;
	private float mLastY;
	private boolean mDragging;

	public TableFixHeaders(Context context) {
		this(context, null);
	}

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaseTableAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(BaseTableAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCellScrollX = 0;
		mCellScrollY = 0;
		rebuild();
	}

	/** Makes every cell's view again from the adapter, reusing the old views. */
	private void rebuild() {
		// Unlike the library, which adds only the cells in view and recycles the rest, this stub
		// asks the adapter for every cell on each change.
		View[][] old = mCells;
		removeAllViews();
		if (mAdapter == null) {
			mCells = new View[0][0];
			mWidths = new int[0];
			mHeights = new int[0];
			requestLayout();
			return;
		}
		int rows = mAdapter.getRowCount() + 1;
		int columns = mAdapter.getColumnCount() + 1;
		mCells = new View[rows][columns];
		mWidths = new int[columns];
		mHeights = new int[rows];
		for (int c = 0; c < columns; c++) {
			mWidths[c] = mAdapter.getWidth(c - 1);
		}
		for (int r = 0; r < rows; r++) {
			mHeights[r] = mAdapter.getHeight(r - 1);
			for (int c = 0; c < columns; c++) {
				View convert = r < old.length && c < old[r].length ? old[r][c] : null;
				mCells[r][c] = mAdapter.getView(r - 1, c - 1, convert, this);
			}
		}
		// Added so that the headers draw over the cells that scroll under them: body, header
		// column, header row, then the corner.
		for (int r = 1; r < rows; r++) {
			for (int c = 1; c < columns; c++) {
				addCell(mCells[r][c]);
			}
		}
		for (int r = 1; r < rows; r++) {
			addCell(mCells[r][0]);
		}
		for (int c = 1; c < columns; c++) {
			addCell(mCells[0][c]);
		}
		addCell(mCells[0][0]);
		clampScroll();
		requestLayout();
	}

	private void addCell(View v) {
		if (v != null) {
			addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int r = 0; r < mCells.length; r++) {
			for (int c = 0; c < mCells[r].length; c++) {
				View v = mCells[r][c];
				if (v != null) {
					v.measure(MeasureSpec.makeMeasureSpec(mWidths[c], MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(mHeights[r], MeasureSpec.EXACTLY));
				}
			}
		}
		int w = resolveSize(sum(mWidths, mWidths.length), widthMeasureSpec);
		int h = resolveSize(sum(mHeights, mHeights.length), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		clampScroll();
		for (int row = 0; row < mCells.length; row++) {
			int top = sum(mHeights, row) - (row == 0 ? 0 : mCellScrollY);
			for (int col = 0; col < mCells[row].length; col++) {
				View v = mCells[row][col];
				if (v != null) {
					int left = sum(mWidths, col) - (col == 0 ? 0 : mCellScrollX);
					v.layout(left, top, left + mWidths[col], top + mHeights[row]);
				}
			}
		}
	}

	private static int sum(int[] sizes, int count) {
		int total = 0;
		for (int i = 0; i < count; i++) {
			total += sizes[i];
		}
		return total;
	}

	/** Scrolls the cells, not the headers; clamped to the table's size. */
	@Override
	public void scrollTo(int x, int y) {
		mCellScrollX = x;
		mCellScrollY = y;
		clampScroll();
		requestLayout();
		invalidate();
	}

	@Override
	public void scrollBy(int x, int y) {
		scrollTo(mCellScrollX + x, mCellScrollY + y);
	}

	private void clampScroll() {
		int maxX = Math.max(0, sum(mWidths, mWidths.length) - getWidth());
		int maxY = Math.max(0, sum(mHeights, mHeights.length) - getHeight());
		if (getWidth() > 0) {
			mCellScrollX = Math.max(0, Math.min(mCellScrollX, maxX));
		}
		if (getHeight() > 0) {
			mCellScrollY = Math.max(0, Math.min(mCellScrollY, maxY));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop) {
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
			mLastX = ev.getX();
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastX - ev.getX()), (int) (mLastY - ev.getY()));
			mLastX = ev.getX();
			mLastY = ev.getY();
			return true;
		// Lifting the finger stops the scroll at once: this stub has no fling, unlike the library,
		// which keeps scrolling with the finger's velocity.
		default:
			mDragging = false;
			return true;
		}
	}
}
