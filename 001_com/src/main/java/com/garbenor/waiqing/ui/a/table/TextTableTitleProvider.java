/*
 * Supplies a table title by looking up a fixed string resource through the activity.
 */
package com.garbenor.waiqing.ui.a.table;

public class TextTableTitleProvider implements TableTitleProvider{
	
	private int mTextId;
	
	public TextTableTitleProvider(int textId) {
		super();
		mTextId = textId;
	}
	
	@Override
	public CharSequence getTableTitle(TableBaseActivity activity) {
		return activity.getString(mTextId);
	}
}
