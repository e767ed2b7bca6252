/*
 * A filter entry whose list shows a default "all" row, any extra rows added through
 * addOtherInfoItem, and a final "select" row with an arrow. Picking one of the extra rows sets the
 * filter data straight away. Any other row passed to onOtherFindInfoItemChoosed opens the launch
 * class for a result, and the "result" extra it returns becomes the current filter data. Changing
 * the data updates the select row's text. onAddHttpParam sends the data's id under this filter's
 * id.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleFilterItem extends FilterItem{
	
	/**
	 * When this is null, choosing the select row does nothing.
	 */
	private Class<?> mLaunchClass;
	private Bundle mBundle;
	/**
	 * Created on first add. Null means only the "all" and "select" rows are built.
	 */
	private List<InfoItem> mOtherInfoItems;
	
	public SimpleFilterItem(String id) {
		super(id);
	}
	
	public SimpleFilterItem(String id,String name){
		super(id,name);
	}

	public SimpleFilterItem setLaunchClass(Class<?> cls){
		mLaunchClass = cls;
		return this;
	}
	
	public SimpleFilterItem setBundle(Bundle bundle){
		mBundle = bundle;
		return this;
	}
	
	/**
	 * Unlike setBundle, this merges. For example, setBundle(a) then putBundle(b) keeps a's keys,
	 * and b wins on any key the two share.
	 */
	public SimpleFilterItem putBundle(Bundle bundle){
		if(mBundle == null){
			mBundle = new Bundle();
		}
		if(bundle != null){
			mBundle.putAll(bundle);
		}
		return this;
	}
	
	public SimpleFilterItem addOtherInfoItem(InfoItem item){
		if(mOtherInfoItems == null){
			mOtherInfoItems = new ArrayList<InfoItem>();
		}
		mOtherInfoItems.add(item);
		return this;
	}
	
	@Override
	public void onBuildFilterAdapter(InfoItemAdapter adapter) {
		adapter.addItem(createDefaultAllItem());
		if(mOtherInfoItems != null){
			adapter.addAll(mOtherInfoItems);
		}
		// The row id is the filter id plus "-select", e.g. "staff" becomes "staff-select", so
		// findInfoItem can locate it later.
		adapter.addItem(InfoItem.build(getSelectItemId(), WUtils.getString(R.string.select)).showArrow(true));
	}

	@Override
	public boolean useActivityResult() {
		return true;
	}
	
	public String getSelectItemId(){
		return getId() + "-select";
	}

	@Override
	public void onOtherFindInfoItemChoosed(Activity activity,InfoItem item) {
		// Membership uses InfoItem equality, so only the exact extra rows count here.
		if(mOtherInfoItems != null && mOtherInfoItems.contains(item)){
			setCurrentFilterData(new DataContext(item.getId()));
		}else{
			Class<?> cls = getLaunchClass();
			if(cls != null){
				// A new bundle is built for each launch, so anything onInitLaunchBundle adds never
				// ends up in mBundle.
				Bundle bundle = new Bundle();
				if(mBundle != null){
					bundle.putAll(mBundle);
				}
				// Put after copying mBundle, so this title replaces any "title" already stored
				// there.
				bundle.putString("title", WUtils.getString(R.string.select) + getName());
				bundle.putSerializable("data", getCurrentFilterData());
				onInitLaunchBundle(bundle);
				SystemUtils.launchActivityForResult(activity, cls, bundle, getActivityRequestCode());
			}
		}
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		DataContext dc = getCurrentFilterData();
		if(dc != null){
			values.put(getId(), dc.getId());
		}
	}
	
	@Override
	public void onActivityResult(Intent data) {
		super.onActivityResult(data);
		DataContext dc = (DataContext) data.getSerializableExtra("result");
		// A missing result leaves the current filter data as it was.
		if(dc != null){
			setCurrentFilterData(dc);
		}
	}
	
	@Override
	protected void onCurrentFilterDataChanged(DataContext dc) {
		super.onCurrentFilterDataChanged(dc);
		InfoItemAdapter adapter = getInfoItemAdapter();
		if(adapter != null){
			InfoItem select_item = adapter.getSelectItem();
			InfoItem info_item = adapter.findInfoItem(getSelectItemId());
			// The select row shows dc only while no adapter row is selected. When a row is
			// selected, or dc is null, its info text is cleared.
			if(select_item == null){
				if(info_item != null){
					if(dc == null){
						info_item.info(null);
					}else{
						info_item.update(dc);
					}
				}
			}else{
				if(info_item != null){
					info_item.info(null);
				}
			}
		}
	}
	
	public Class<?> getLaunchClass() {
		return mLaunchClass;
	}
	
	/**
	 * Empty hook, called just before launch, for subclasses to add keys.
	 */
	public void onInitLaunchBundle(Bundle bundle){
		
	}
	
}
