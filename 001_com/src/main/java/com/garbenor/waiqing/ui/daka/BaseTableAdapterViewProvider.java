/*
 * Builds and styles table cells. getView inflates a cell layout only when it has no view to
 * recycle, then always restyles it through updateView. Row -1 and column -1 mark header cells.
 * Subclasses can override updateView.
 */
package com.garbenor.waiqing.ui.daka;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

public class BaseTableAdapterViewProvider {

	private View.OnClickListener listener;
	public BaseTableAdapterViewProvider(View.OnClickListener aClickListener){
		listener = aClickListener;
	}
	
	public View getView(int row, int column, View convertView,ViewGroup parent) {
		// The click listener is attached only on first inflation; recycled views keep the one they
		// already have.
		if (convertView == null) {
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.daka_adapter_table);
			convertView.setOnClickListener(listener);
		}
		updateView(row, column, convertView);
		return convertView;
	}

	protected void updateView(int row, int column, View convertView) {
		View viewRightLine = convertView.findViewById(R.id.viewRightLine);
		View viewBottomLine = convertView.findViewById(R.id.viewBottomLine);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		SystemUtils.setTextColorResId(tv, R.color.gray);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		
		// A bottom divider is drawn only on the header row, with row -1.
		if (row == -1) {
			viewBottomLine.setVisibility(View.VISIBLE);
		}else {
			viewBottomLine.setVisibility(View.GONE);
		}
		// A right divider is drawn only on the header column, with column -1.
		if (column == -1) {
			viewRightLine.setVisibility(View.VISIBLE);
		}else {
			viewRightLine.setVisibility(View.GONE);
		}
		
		// Headers get an opaque light background, and body cells get white. Both are reset on each
		// call so recycled cells never keep old styling.
		if (row == -1 || column == -1) {
			convertView.setBackgroundColor(0xfff7f7f7);
		}else {
			convertView.setBackgroundColor(Color.WHITE);
		}
		
		// This re-enables the cell on every call, in case a subclass disabled it.
		convertView.setEnabled(true);
	}
	
}
