package com.garbenor.waiqing.ui.a.table;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Gives a SimpleTableActivity its columns, request and row updater.
 */
public interface TableConfigurationCreator extends ActivityBasePlugin{
	@SuppressWarnings("rawtypes")
	public TableConfiguration onCreateTableConfiguration(SimpleTableActivity activity);
}
