package com.garbenor.waiqing.ui.a.statistic;

import java.util.List;

/**
 * A statistic reply's groups of rows.
 */
public interface DataGroupProvider<Group>{
	public List<Group> getDataGroups();
}
