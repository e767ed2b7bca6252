/*
 * Builds a header row for a form. onBuildFillItem passes the item's info item through the fill
 * builder; onBuildInfoItem gives that info item a view provider holding the top padding. The
 * provider inflates the separator layout, applies the padding and shows the item's id.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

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

/**
 * A header line in a form: its text is the item's id, with some room above it.
 */
public class XFTextSeperatorFieldsItem extends FieldsItem{
	
	private int mPaddingTop;

	public XFTextSeperatorFieldsItem(String strName) {
		super(strName);
	}
	
	/**
	 * Returns this for chaining; it must be set before the item is built, since the provider
	 * copies the value at that point.
	 */
	public XFTextSeperatorFieldsItem setPaddingTop(int paddingTop){
		mPaddingTop = paddingTop;
		return this;
	}

	@Override
	public void onBuildFillItem(FillActivity fillActivity, InfoItemAdapter adapter) {
		// Allowed to be empty, as a header takes no input.
		new FillActivity.FillItemBuilder(buildFillInfoItem(fillActivity.getItemUIType()))
					.canEmpty(true)
					.build(adapter, fillActivity);
	}

	@Override
	protected InfoItem onBuildInfoItem(ItemUIType itemUIType) {
		return super.onBuildInfoItem(itemUIType).viewProvider(new TextSeperatorViewProvider(mPaddingTop));
	}
	
	private static class TextSeperatorViewProvider implements FillItemViewProvider{
		
		private int mPaddingTop;
		
		public TextSeperatorViewProvider(int paddingTop){
			mPaddingTop = paddingTop;
		}

		@Override
		public View getView(int position, InfoItem item, View convertView, ViewGroup parent,InfoItemAdapter infoItemAdapter) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_fields_text_seperator);
			}
			// Set on every call, so a reused row gets this provider's top padding while keeping
			// its other paddings.
			convertView.setPadding(convertView.getPaddingLeft(), mPaddingTop, 
					convertView.getPaddingRight(), convertView.getPaddingBottom());
			((TextView)convertView.findViewById(R.id.tvName)).setText(item.getId());
			return convertView;
		}

		/**
		 * Providers with the same top padding are equal; hashCode returns the padding to agree
		 * with this.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof TextSeperatorViewProvider 
					&& ((TextSeperatorViewProvider)o).mPaddingTop == mPaddingTop;
		}
		
		@Override
		public int hashCode() {
			return mPaddingTop;
		}
	}
}
