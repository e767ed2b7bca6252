/*
 * Row section showing a formatted time, with the timestamp field chosen by the item's type.
 */
package com.garbenor.waiqing.xunfang.ui.collect;

import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterManager;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing_xunfang.R;

public class TimeViewUpdater implements ViewUpdater{
	
	@Override
	public View onCreateView(ViewUpdaterManager mViewUpdaterManager) {
		View convertView = mViewUpdaterManager.inflate(R.layout.collect_list_item_time);
		return convertView;
	}

	@Override
	public void onUpdateView(ViewUpdaterManager mViewUpdaterManager,View convertView) {
		TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		Object item = mViewUpdaterManager.getItem();
		// Collect rows show up_time and CollectReport rows show create_time. For any other item
		// type the text is left unchanged, so a recycled view keeps its previous time.
		if(item instanceof Collect){
			Collect collect = (Collect) item;
			tvTime.setText(DateFormatUtils.formatBarsYMdHm(collect.up_time));
		}else if(item instanceof CollectReport){
			CollectReport collect = (CollectReport) item;
			tvTime.setText(DateFormatUtils.formatBarsYMdHm(collect.create_time));
		}
	}
}
