/*
 * Lists AMap search tips, showing each tip's name and district. It reuses the point-of-interest
 * row layout with that layout's selection icon hidden.
 */
package com.garbenor.waiqing.ui;

import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.help.Tip;
import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public class SearchLocationTipAdapter extends HideableSetAdapter<Tip>{
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_chooselocation_adapter_poi);
			// The icon is hidden only when a row is first inflated. Nothing in this adapter shows
			// it again, so recycled rows stay correct without a reset on each bind.
			SimpleViewHolder.get(convertView).hide(R.id.ivSelect);
		}
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		Tip tip = (Tip) getItem(position);
		holder.setText(R.id.tvName, tip.getName());
		holder.setText(R.id.tvAddress, tip.getDistrict());
		return convertView;
	}
}
