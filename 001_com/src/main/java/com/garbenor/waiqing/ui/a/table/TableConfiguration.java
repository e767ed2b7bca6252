/*
 * Holds setup for a table screen: request url, item class, ordered columns, title provider, date
 * bar, row updater, column width and empty-result text. Each setter returns the same instance so
 * calls can be chained, and fields stay package-private for reading by code in this package.
 * setDateFormat and setTableTitleProvider write the same field, so the last call wins.
 */
package com.garbenor.waiqing.ui.a.table;

import com.garbenor.waiqing.utils.ChooseYMDateBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TableConfiguration<Item>{
	
	List<Column<Item>> mColumns = new ArrayList<Column<Item>>();
	TableTitleProvider mTableTitleProvider;
	ChooseYMDateBar mChooseDateBar;
	TableRowUpdater<Item> mTableRowUpdater;
	String mUrl;
	Class<Item> mItemClass;
	int mColumnWidth;
	String mNoResultText;
	
	public TableConfiguration(String url,Class<Item> itemClass) {
		super();
		mUrl = url;
		mItemClass = itemClass;
	}
	
	public TableConfiguration<Item> setNoResultText(String noResult){
		mNoResultText = noResult;
		return this;
	}

	public TableConfiguration<Item> setDateFormat(SimpleDateFormat df){
		mTableTitleProvider = new DateTableTitleProvider(df);
		return this;
	}
	
	public TableConfiguration<Item> setTableTitleProvider(TableTitleProvider ttp){
		mTableTitleProvider = ttp;
		return this;
	}
	
	public TableConfiguration<Item> setChooseDateBar(ChooseYMDateBar chooseDateBar){
		mChooseDateBar = chooseDateBar;
		return this;
	}
	
	public TableConfiguration<Item> setColumnWidth(int width){
		mColumnWidth = width;
		return this;
	}
	
	public TableConfiguration<Item> addColumnName(String name){
		// Adds a column that has only a name.
		mColumns.add(new Column<Item>(name));
		return this;
	}
	
	public TableConfiguration<Item> addColumn(Column<Item> column){
		mColumns.add(column);
		return this;
	}
	
	public TableConfiguration<Item> setTableRowUpdater(TableRowUpdater<Item> updater){
		mTableRowUpdater = updater;
		return this;
	}
	
	public List<Column<Item>> getColumns(){
		// A read-only view, so columns added later still show through it.
		return Collections.unmodifiableList(mColumns);
	}
}
