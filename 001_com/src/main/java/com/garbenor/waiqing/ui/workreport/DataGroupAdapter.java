/*
 * Wraps a list adapter as a single row. The constructor inflates the group layout, hides its title
 * and installs dataAdapter in the inner ListView. getView returns that same view for every
 * position and ignores convertView.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;

public class DataGroupAdapter extends HideableAdapter{

	private View mConvertView;
	
	public DataGroupAdapter(Context context,BaseAdapter dataAdapter){
		mConvertView = SystemUtils.inflate(context, R.layout.workreport_adapter_workergroup);
		mConvertView.findViewById(R.id.tvTitle).setVisibility(View.GONE);
		ListView lv = ((ListView)mConvertView.findViewById(R.id.lvWorker));
		
		lv.setDivider(context.getResources().getDrawable(R.drawable.report_data_line));
		lv.setAdapter(dataAdapter);
		// Keeps the inner list from taking focus away from the surrounding list.
		lv.setFocusable(false);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

}
