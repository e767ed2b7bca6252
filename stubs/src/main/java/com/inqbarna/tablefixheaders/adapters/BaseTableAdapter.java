/*
 * Replacement of TableFixHeaders' adapter base (com.inqbarna.tablefixheaders.adapters), written
 * from the app's callers, whose fork also reads rows back (getItem): cells by row and column,
 * where row -1 is the header row and column -1 the header column, with data-set observers.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTableAdapter {

	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}

	public void notifyDataSetInvalidated() {
		mDataSetObservable.notifyInvalidated();
	}

	/** Rows below the header row. */
	public abstract int getRowCount();

	/** Columns right of the header column. */
	public abstract int getColumnCount();

	/** The cell's view; row -1 is the header row and column -1 the header column. */
	public abstract View getView(int row, int column, View convertView, ViewGroup parent);

	/** Width in pixels of a column (-1 for the header column). */
	public abstract int getWidth(int column);

	/** Height in pixels of a row (-1 for the header row). */
	public abstract int getHeight(int row);

	public abstract int getItemViewType(int row, int column);

	public abstract int getViewTypeCount();

	/** The data of a row. */
	public abstract Object getItem(int row);
}
