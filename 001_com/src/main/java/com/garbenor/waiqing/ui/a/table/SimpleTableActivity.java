/*
 * Shows one table described by a TableConfiguration from a TableConfigurationCreator plugin.
 * onInit builds the configuration. onCreate then registers a list-loading runner under the
 * configured URL and passes that URL, the adapter and the empty-result text to the base activity.
 * The inner adapter maps the configured columns to table columns: header cells come from column
 * names and the title provider, and data cells go to the configured row updater.
 */
package com.garbenor.waiqing.ui.a.table;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class SimpleTableActivity extends TableBaseActivity{
	
	private TableConfiguration<Object> mConfiguration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reads mConfiguration after super.onCreate, so it relies on onInit having run by then.
		mEventManager.registerEventRunner(mConfiguration.mUrl, 
				new SimpleGetListRunner(mConfiguration.mUrl,mConfiguration.mItemClass));
		setSimpleInfo(mConfiguration.mUrl, new SimpleTableAdapter(), mConfiguration.mNoResultText);
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		mConfiguration = onCreateTableConfiguration();
		// Without a title provider, the month-day format from DateFormatUtils.getMd() is set
		// instead.
		if(mConfiguration.mTableTitleProvider == null){
			mConfiguration.setDateFormat(DateFormatUtils.getMd());
		}
	}
	
	@Override
	protected ChooseYMDateBar onCreateChooseDateBar() {
		return mConfiguration.mChooseDateBar;
	}
	
	protected TableConfiguration onCreateTableConfiguration(){
		TableConfigurationCreator c = WUtils.getSinglePlugin(this, TableConfigurationCreator.class);
		return c.onCreateTableConfiguration(this);
	}

	private class SimpleTableAdapter extends TableSetAdapter<Object>{
		
		public SimpleTableAdapter(){
			int index = 0;
			// index counts every column, so each comparator is registered at its column's position
			// even when earlier columns have none.
			for(Column c : mConfiguration.mColumns){
				if(c.mComparator != null){
					registerColumnComparator(index, c.mComparator);
				}
				index ++;
			}
		}
		@Override
		public int getColumnCount() {
			return mConfiguration.mColumns.size();
		}
		@Override
		public int getWidth(int column) {
			return mConfiguration.mColumnWidth > 0 ? mConfiguration.mColumnWidth : super.getWidth(column);
		}
		@Override
		public View getView(int row, int column, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(),R.layout.common_adapter_table_item);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			// Text size, colour and click listener are reset on each bind because cells are
			// recycled across rows and columns.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			SystemUtils.setTextColorResId(tv, R.color.gray);
			convertView.setOnClickListener(null);
			updateCommonUI(convertView, row, column);
			// Row -1 is the header row and column -1 the fixed left column, so (-1,-1) is the
			// corner cell showing the table title.
			if(row == -1){//title
				if(column == -1){//table title
					tv.setText(mConfiguration.mTableTitleProvider.getTableTitle(SimpleTableActivity.this));
				}else{
					Column c = mConfiguration.mColumns.get(column);
					tv.setText(c.mName);
				}
			}else{
				Object item = getItem(row);
				mConfiguration.mTableRowUpdater.onUpdateTableRow(column, row, convertView, tv, item);
			}
			return convertView;
		}
	}
}
