/*
 * Single-choice filter over a fixed list of InfoItems, shown after an all row. The chosen item's
 * id becomes the current data and is sent as the request parameter named by the filter id. A
 * HttpValueProvider registered for an id can replace the sent value. setAllDefaultValue sets what
 * is sent when nothing is chosen.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiItemFilterItem extends FilterItem{
	
	public interface HttpValueProvider{
		public String getHttpValue();
	}
	
	private List<InfoItem> mInfoItems = new ArrayList<InfoItem>();
	private HashMap<String, HttpValueProvider> mMapIdToHttpValueProvider;
	private String mAllDefaultValue = "";
	
	public MultiItemFilterItem(String id) {
		super(id);
	}
	
	public MultiItemFilterItem(String id,int nameId){
		super(id, WUtils.getString(nameId));
	}
	
	public MultiItemFilterItem setAllDefaultValue(String value){
		mAllDefaultValue = value;
		return this;
	}
	
	public MultiItemFilterItem registerHttpValueProvider(String id,HttpValueProvider p){
		if(mMapIdToHttpValueProvider == null){
			mMapIdToHttpValueProvider = new HashMap<String, MultiItemFilterItem.HttpValueProvider>();
		}
		mMapIdToHttpValueProvider.put(id, p);
		return this;
	}
	
	public MultiItemFilterItem addInfoItem(String id,int nameId){
		return addInfoItem(InfoItem.build(id, WUtils.getString(nameId)));
	}
	
	public MultiItemFilterItem addInfoItem(String id,String name){
		return addInfoItem(InfoItem.build(id, name));
	}
	
	public MultiItemFilterItem addInfoItem(InfoItem ii){
		mInfoItems.add(ii);
		return this;
	}
	
	public List<InfoItem> getInfoItems(){
		return mInfoItems;
	}
	
	protected void clearInfoItems(){
		mInfoItems.clear();
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		final DataContext dc = getCurrentFilterData();
		if(dc == null || mMapIdToHttpValueProvider == null){
			values.put(getId(), dc == null ? mAllDefaultValue : dc.getId());
		}else{
			final HttpValueProvider p = mMapIdToHttpValueProvider.get(dc.getId());
			if(p == null){
				values.put(getId(), dc.getId());
			}else{
				values.put(getId(), p.getHttpValue());
			}
		}
	}

	@Override
	public void onBuildFilterAdapter(InfoItemAdapter adapter) {
		adapter.addItem(createDefaultAllItem());
		adapter.addAll(mInfoItems);
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity, InfoItem item) {
		super.onOtherFindInfoItemChoosed(activity, item);
		// Only the id is stored, which is all that onAddHttpParam and setSelectItem read.
		setCurrentFilterData(new DataContext(item.getId()));
	}

}
