/*
 * Filter for choosing one LookType from a list. The list is either filled through addLookType or
 * rebuilt by a LookTypeGenerator each time the item attaches to a list activity or builds its
 * adapter. The current data carries the chosen LookType as its object. onAddHttpParam sends that
 * type's HTTP value under view_type by default, plus any extras the type adds. The first look type
 * is the default, and every change is pushed to a list activity that implements LookTypeReceiver.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.LookTypeReceiver;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LookRangeFilterItem extends FilterItem {
	
	private List<LookType> mLookTypes = new ArrayList<LookType>();
	private String mLookRangeHttpKey = "view_type";
	private LookTypeGenerator mLookTypeGenerator;
	
	public LookRangeFilterItem(){
		super(WUtils.getString(R.string.look_range));
		setName(getId());
	}
	
	public LookRangeFilterItem addLookType(LookType lookType){
		mLookTypes.add(lookType);
		return this;
	}
	
	public LookRangeFilterItem setLookRangeHttpKey(String key){
		mLookRangeHttpKey = key;
		return this;
	}
	
	public LookRangeFilterItem setLookTypeGenerator(LookTypeGenerator g){
		mLookTypeGenerator = g;
		return this;
	}
	
	public List<LookType> getLookTypes(){
		return mLookTypes;
	}
	
	/**
	 * Nothing is added when the key is empty or when the current data holds no LookType object,
	 * such as data built from plain parameter values.
	 */
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		if(!TextUtils.isEmpty(mLookRangeHttpKey)){
			final DataContext dc = getCurrentFilterData();
			if(dc != null && dc.object != null && dc.object instanceof LookType){
				final LookType lt = (LookType)dc.object;
				values.put(mLookRangeHttpKey, lt.getHttpValue());
				lt.onAddHttpValues(values);
			}
		}
	}
	
	protected void clearLookTypes(){
		mLookTypes.clear();
	}
	
	@Override
	public BaseAdapter buildFilterAdapter(BaseActivity activity) {
		initLookTypes(activity);
		return super.buildFilterAdapter(activity);
	}
	
	@Override
	protected void onAttachListActivity(BaseActivity activity) {
		initLookTypes(activity);
		super.onAttachListActivity(activity);
	}
	
	/**
	 * With a generator, the list is replaced by its output, and a null result leaves the list
	 * empty; without a generator, look types added earlier stay as they are.
	 */
	protected void initLookTypes(BaseActivity activity){
		if(mLookTypeGenerator != null){
			mLookTypes.clear();
			final List<LookType> lts = mLookTypeGenerator.onCreateLookTypes(activity);
			if(lts != null){
				mLookTypes.addAll(lts);
			}
		}
	}
	
	@Override
	public void onBuildFilterAdapter(InfoItemAdapter adapter) {
		// Rows are added only when there are at least two look types, and no all item is added
		// here.
		if(mLookTypes.size() > 1){
			for(LookType lt : mLookTypes){
				adapter.addItem(InfoItem.build(lt.getId(), lt.getName()));
			}
		}
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity, InfoItem item) {
		super.onOtherFindInfoItemChoosed(activity, item);
		for(LookType lt : mLookTypes){
			if(lt.getId().equals(item.getId())){
				setCurrentFilterData(new DataContext(item.getId(),lt.getName(),lt));
				break;
			}
		}
	}
	
	/**
	 * Resolved by id against the current list, not from the data's object; returns null when
	 * nothing matches.
	 */
	public LookType getCurrentLookType(){
		LookType ret = null;
		final DataContext dc = super.getCurrentFilterData();
		if(dc != null){
			for(LookType lt : mLookTypes){
				if(lt.getId().equals(dc.getId())){
					ret = lt;
					break;
				}
			}
		}
		return ret;
	}
	
	@Override
	protected void onCurrentFilterDataChanged(DataContext dc) {
		super.onCurrentFilterDataChanged(dc);
		final LookType lt = getCurrentLookType();
		// Only list-attached items push the look type. The push also happens on the first
		// setCurrentFilterData inside addListActivityFilter, because the flag and activity are set
		// before that call.
		if(isFromListActivity() && getListActivity() != null){
			setLookTypeReceiver(getListActivity(), lt);
		}
	}
	
	protected void setLookTypeReceiver(BaseActivity activity,LookType lt){
		if(activity instanceof LookTypeReceiver){
			((LookTypeReceiver)activity).setLookType(lt);
		}
	}
	
	@Override
	public DataContext buildDefaultDataContext() {
		DataContext ret = null;
		final LookType lt = WUtils.getItem(0, mLookTypes);
		if(lt != null){
			ret = new DataContext(lt.getId(), lt.getName(), lt);
		}else{
			ret = super.buildDefaultDataContext();
		}
		return ret;
	}
	
}
