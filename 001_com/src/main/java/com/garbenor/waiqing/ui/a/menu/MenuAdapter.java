/*
 * Renders each MenuInfo as one text row, with its name red when the adapter reports it selected
 * and gray otherwise.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class MenuAdapter extends SetBaseAdapter<MenuInfo>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// A row is inflated only when no recycled view is passed in, and its layout must
			// contain tvName.
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.menu_adapter);
		}
		TextView tv = (TextView)convertView.findViewById(R.id.tvName);
		MenuInfo info = (MenuInfo)getItem(position);
		if(isSelected(info)){
			SystemUtils.setTextColorResId(tv, R.color.red);
		}else{
			SystemUtils.setTextColorResId(tv, R.color.gray);
		}
		tv.setText(info.mName);
		return convertView;
	}

	
}
