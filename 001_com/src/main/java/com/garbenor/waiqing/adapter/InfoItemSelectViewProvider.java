/*
 * Binds a selectable info row, showing its name and info and a check mark when the adapter reports
 * the item as selected.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class InfoItemSelectViewProvider implements InfoItemAdapter.FillItemViewProvider{
	
	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_info_item_selectable);
		}
		// The holder comes from SimpleViewHolder.get for both new and recycled views.
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		holder.setText(R.id.tvName, item.mName);
		holder.setText(R.id.tvInfo, item.mInfo);
		if(adapter.isSelected(item)){
			holder.setImageResId(R.id.ivCheck, R.drawable.gen_icon_check_s);
		}else{
			// Resource 0 is passed for unselected items in place of the check drawable.
			holder.setImageResId(R.id.ivCheck, 0);
		}
		// Selectable rows are always drawn as pressable, whatever the item.
		adapter.setBackground(holder.findView(R.id.viewBg), position, true);
		return convertView;
	}

	@Override
	public boolean equals(Object o) {
		return WUtils.equalsCheckClass(this, o);
	}

}
