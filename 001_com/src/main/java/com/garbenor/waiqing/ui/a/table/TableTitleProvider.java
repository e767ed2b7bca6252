package com.garbenor.waiqing.ui.a.table;

/**
 * The text of a table's top-left cell.
 */
public interface TableTitleProvider{
	public CharSequence getTableTitle(TableBaseActivity activity);
}
