/*
 * Field item that renders only a gray separator: it adds one fill row whose view provider inflates
 * a fixed layout and ignores the row's data. The no-argument constructor gives each separator a
 * random id, so several can share one adapter without clashing in id lookups.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.UUID;

public class GraySeperatorFieldsItem extends FieldsItem{
	
	public GraySeperatorFieldsItem(){
		this(UUID.randomUUID().toString());
	}
	
	public GraySeperatorFieldsItem(String id) {
		super(id);
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		adapter.addItem(buildFillInfoItem(activity.getItemUIType()));
	}

	@Override
	protected InfoItemAdapter.InfoItem onBuildInfoItem(ItemUIType uiType) {
		// Applies to fill and detail rows alike, since both build paths go through
		// onBuildInfoItem.
		return super.onBuildInfoItem(uiType).viewProvider(new GrayViewProvider());
	}
	
	private static class GrayViewProvider implements InfoItemAdapter.FillItemViewProvider{

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem info, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			// Recycled views are returned as they are because the layout holds no per-row content.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_gray_seperator_wrap);
			}
			return convertView;
		}

		@Override
		public boolean equals(Object o) {
			return WUtils.equalsCheckClass(this,o);
		}
		
	}

}
