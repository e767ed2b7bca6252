/*
 * A ListView whose measured height is the sum of every row's height plus the dividers between
 * them, so all rows are laid out at once.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AutoHightListView extends ListView {

	public AutoHightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoHightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoHightListView(Context context) {
		super(context);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super must measure first so getMeasuredWidth holds a width; the height it chose is then
		// replaced.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(),
				getListViewHeightBasedOnChildren(this));
	}

	/**
	 * 根据子View计算ListView的可见高度
	 */
	public int getListViewHeightBasedOnChildren(ListView listView) {
		int totalHeight = 0;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			// Each row is inflated fresh with no recycled view and measured unconstrained; e.g.
			// three 50px rows with 1px dividers give 150 + 2 = 152.
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// 这里listItem表示的是子View，实际上也是Item布局
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);// 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
			}
			totalHeight += listView.getDividerHeight()
					* (listAdapter.getCount() - 1);
		}
		return totalHeight;
	}
}
