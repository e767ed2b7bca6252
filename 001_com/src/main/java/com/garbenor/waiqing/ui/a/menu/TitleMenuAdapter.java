/*
 * Renders string menu items as TextView rows, red when selected and normal black otherwise. A
 * MenuDisplayer registered for an item's text draws that row instead of plain setText.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class TitleMenuAdapter extends SetBaseAdapter<String>{
	
	private HashMap<String, MenuDisplayer> mMapItemToDisplayer = new HashMap<String, TitleMenuAdapter.MenuDisplayer>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_titlemenu);
		}
		// The layout's root view is used directly as the TextView.
		TextView tv = (TextView)convertView;
		String item = (String)getItem(position);
		if(isSelected(item)){
			SystemUtils.setTextColorResId(tv, R.color.red);
		}else{
			SystemUtils.setTextColorResId(tv, R.color.normal_black);
		}
		// The color is set first, so a displayer may still change it.
		MenuDisplayer md = mMapItemToDisplayer.get(item);
		if(md == null){
			tv.setText(item);
		}else{
			md.onDisplay(item, tv);
		}
		return convertView;
	}
	
	public void registerMenuDisplayer(int resId,MenuDisplayer md){
		// Displayers are keyed by the resolved string, so registering the same resource again
		// replaces the earlier displayer.
		mMapItemToDisplayer.put(WUtils.getString(resId), md);
	}
	
	public void addItem(int resId){
		addItem(WUtils.getString(resId));
	}
	
	public static interface MenuDisplayer{
		public void onDisplay(String item,TextView tv);
	}

}
