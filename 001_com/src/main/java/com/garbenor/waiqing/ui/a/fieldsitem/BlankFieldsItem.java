/*
 * Provides a blank spacer row for field forms. The row is either a fixed-height divider or, in the
 * version-2 layouts, a separator view that hides itself when the row before it is also a divider.
 * For fill forms, the base info item gets the version-2 provider only for FillVersion2. For detail
 * lists, Detail_list1 gets no item and other types choose their provider by type.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.DefaultDividerViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.UUID;

public class BlankFieldsItem extends FieldsItem{
	
	/**
	 * Pixel height given to DefaultDividerViewProvider; the version-2 separator ignores it.
	 */
	private int mBlankHeight;
	
	public BlankFieldsItem() {
		// Default spacer height is 14dp, converted to pixels once, at construction.
		this(WUtils.dipToPixel(14));
	}
	
	public BlankFieldsItem(String id) {
		this(id, WUtils.dipToPixel(14));
	}
	
	public BlankFieldsItem(int blankHeight) {
		// Each spacer built without an id gets a random UUID, so such spacers do not share an id.
		this(UUID.randomUUID().toString(), blankHeight);
	}
	
	public BlankFieldsItem(String id,int blankHeight) {
		super(id);
		
		mBlankHeight = blankHeight;
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		InfoItem item = buildFillInfoItem(activity.getItemUIType());
		if(activity.getItemUIType() == ItemUIType.FillVersion2){
			item.viewProvider(buildVersion2ViewProvider());
		}
		adapter.addItem(item);
	}
	
	@Override
	protected InfoItem onBuildInfoItem(ItemUIType type) {
		if(type == ItemUIType.Detail_list1){
			// No spacer item is built for Detail_list1; null is returned in place of an item.
			return null;
		}else{
			return super.onBuildInfoItem(type).viewProvider(
					type == ItemUIType.DetailVersion2 
						?buildVersion2ViewProvider():new DefaultDividerViewProvider(mBlankHeight));
		}
	}
	
	private InfoItemAdapter.FillItemViewProvider buildVersion2ViewProvider(){
		return new Version2SeperatorViewProvider();
	}
	
	/**
	 * Draws a gen_list_line line above a 10dp band in the statistic background colour. Because it
	 * reports itself as a divider, the next separator can see it and collapse.
	 */
	private static class Version2SeperatorViewProvider implements InfoItemAdapter.FillItemViewProvider,InfoItemAdapter.DividerChecker{

		@Override
		public View getView(int position, InfoItem item, View convertView, ViewGroup parent,InfoItemAdapter adapter) {
			// The view is built only when nothing is recycled, because its content does not depend
			// on the item.
			if(convertView == null){
				LinearLayout ll = new LinearLayout(parent.getContext());
				ll.setOrientation(LinearLayout.VERTICAL);
				WUtils.inflate(parent.getContext(), R.layout.gen_list_line, ll);
				
				View v = new View(parent.getContext());
				v.setMinimumHeight(WUtils.dipToPixel(10));
				v.setBackgroundColor(WUtils.getColor(R.color.statistic_bg));
				ll.addView(v);
				
				convertView = ll;
			}
			
			// The check runs on every bind because neighbours change. If the row above is already
			// a divider, this one is hidden so two separators never stack.
			InfoItem prev = adapter.getPrevItem(position);
			if(adapter.isDivider(prev)){
				adapter.hideItem(item);
			}else{
				adapter.showItem(item);
			}
			
			return convertView;
		}

		@Override
		public boolean isDivider(InfoItemAdapter adapter, InfoItem ii) {
			return true;
		}
		
	}

}
