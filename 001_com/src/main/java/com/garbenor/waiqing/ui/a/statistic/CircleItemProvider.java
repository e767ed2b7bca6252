package com.garbenor.waiqing.ui.a.statistic;

import java.util.List;

/**
 * A statistic reply's slices of the circle chart.
 */
public interface CircleItemProvider{
	public List<CircleItem> getCircleItems();
}
