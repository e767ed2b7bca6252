package com.garbenor.waiqing.ui.a.fieldsitem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchInfo;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A field whose value is one of a few fixed items, chosen from a list when the row is tapped.
 * The context's id is the chosen item's id; the row shows its name.
 */
public class MultiItemChooseFieldsItem extends SimpleFieldsItem{
	
	private List<String> mItemIds = new ArrayList<String>();
	private List<String> mItemNames = new ArrayList<String>();

	public MultiItemChooseFieldsItem(String id) {
		super(id);
	}
	
	public MultiItemChooseFieldsItem addChooseItem(String id,int nameId){
		mItemIds.add(id);
		mItemNames.add(WUtils.getString(nameId));
		return this;
	}
	
	@Override
	public MultiItemChooseFieldsItem setSimpleValuesDataContextCreator() {
		super.setSimpleValuesDataContextCreator();
		return this;
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		setLaunchProvider(new FillActivity.InfoItemLaunchProvider() {
			@Override
			public void onLaunch(final InfoItemLaunchInfo li, InfoItem infoItem, View view, final FillActivity activity) {
				new AlertDialog.Builder(activity.getDialogContext())
					.setItems(mItemNames.toArray(new String[mItemNames.size()]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.setDataContextFromChoose(getId(), new DataContext(mItemIds.get(which), mItemNames.get(which)));
						}
					}).show();
			}
		});
		setInfoItemUpdater(new InfoItemAdapter.InfoItemUpdater() {
			@Override
			public boolean onUpdateInfoItem(InfoItem ii, DataContext dc) {
				int pos = mItemIds.indexOf(dc.getId());
				// a preset id shows (and counts as filled) under its item's name
				dc.showString = pos >= 0 ? mItemNames.get(pos) : dc.showString;
				ii.info(dc.showString);
				return true;
			}
		});
		super.onBuildFillItem(activity, adapter);
	}
}
