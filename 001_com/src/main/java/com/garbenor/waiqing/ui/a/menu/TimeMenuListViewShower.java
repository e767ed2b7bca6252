/*
 * Shows a TimeMenuActivityPlugin's items in an inline ListView, toggled by tapping a TextView
 * whose right arrow points up while the list is open. Once attached it becomes the plugin's title
 * listener, so the TextView shows the selected name instead of the screen title. Tapping a row
 * passes that name to chooseTime and closes the list.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class TimeMenuListViewShower implements TimeMenuShower,View.OnClickListener,AdapterView.OnItemClickListener,
		TimeMenuActivityPlugin.OnTitleUpdateListener{
	
	private TextView mTextView;
	private ListView mListView;
	private TimeMenuActivityPlugin mTimeMenuActivityPlugin;
	private SetBaseAdapter<String> mAdapter;
	
	public TimeMenuListViewShower(TextView clickView,ListView lv,SetBaseAdapter<String> adapter){
		mTextView = clickView;
		mListView = lv;
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mTextView.setOnClickListener(this);
		mAdapter = adapter;
	}
	
	@Override
	public void onShowTimeMenu(){
		mListView.setVisibility(View.VISIBLE);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_up, 0);
	}
	
	@Override
	public void onAttachTimeMenuActivityPlugin(TimeMenuActivityPlugin ap) {
		mTimeMenuActivityPlugin = ap;
		ap.setOnTitleUpdateListener(this);
		hide();
		// The adapter is filled once, from the items present at attach, and the text starts at
		// item 0 before any selection is applied.
		List<String> items = ap.getItems();
		mAdapter.replaceAll(items);
		onUpdateTitle(ap, WUtils.getItem(0, items));
	}
	
	@Override
	public void onClick(View v) {
		if(v == mTextView){
			if(mListView.getVisibility() == View.VISIBLE){
				hide();
			}else{
				onShowTimeMenu();
			}
		}
	}
	
	private void hide(){
		mListView.setVisibility(View.GONE);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_down, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		// Rows that are not strings are ignored; the list closes only after a string is picked.
		if(item != null && item instanceof String){
			String s = (String)item;
			mTimeMenuActivityPlugin.chooseTime(s);
			hide();
		}
	}

	@Override
	public void onUpdateTitle(TimeMenuActivityPlugin ap, String item) {
		mTextView.setText(item);
	}
	
}
