/*
 * Shows a read-only tip row in the fill screen. onBuildFillItem builds the InfoItem through
 * onBuildInfoItem, which attaches a TextViewViewProvider, and registers it with canEmpty(true) so
 * the row never needs a value. The provider fills the tip layout with the item's id plus any
 * mInfo.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.WUtils;

public class XFInfoTipFieldsItem extends FieldsItem{

	public XFInfoTipFieldsItem(String strName) {
		super(strName);
	}

	@Override
	public void onBuildFillItem(FillActivity fillActivity, InfoItemAdapter adapter) {
		
		new FillActivity.FillItemBuilder(buildFillInfoItem(fillActivity.getItemUIType()))
					.canEmpty(true)
					.build(adapter, fillActivity);
	}

	@Override
	protected InfoItem onBuildInfoItem(ItemUIType itemUIType) {
		return super.onBuildInfoItem(itemUIType).viewProvider(new TextViewViewProvider());
	}
	
	private static class TextViewViewProvider implements FillItemViewProvider{

		@Override
		public View getView(int position, InfoItem item, View convertView, ViewGroup parent,InfoItemAdapter infoItemAdapter) {
			// Inflates only when the list has no recycled row to reuse.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_fields_infotip);
			}
			String more = null;
			// With non-empty mInfo, the label becomes the id, a space, an opening parenthesis and
			// mInfo, and the right view is shown. Otherwise the label is the id alone and right is
			// GONE, so a recycled row never keeps the previous item's state.
			if(!TextUtils.isEmpty(item.mInfo)){
				more = " (" + item.mInfo;
				convertView.findViewById(R.id.right).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.right).setVisibility(View.GONE);
			}
			
			if(more == null){
				more = "";
			}
			((TextView)convertView.findViewById(R.id.tvName)).setText(item.getId() + more);
			
			return convertView;
		}

		/**
		 * The provider holds no fields, so equality is handed to WUtils.equalsCheckClass with this
		 * object and the candidate.
		 */
		@Override
		public boolean equals(Object o) {
			return WUtils.equalsCheckClass(this, o);
		}
		
	}
}
