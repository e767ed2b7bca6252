/*
 * Builds a staff filter whose options are look ranges: look types added by callers plus ones made
 * by XFLookTypeGenerator, listed ahead of an entry for choosing a person. The current selection's
 * id is matched against the look-type list to decide the request parameters, what the receiver
 * activity is given, and which screen opens for a choice that is not a look type. Look types are
 * regenerated whenever a list activity attaches or the filter adapter is built.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.SubordinateActivity;
import com.garbenor.waiqing.activity.fun.LookTypeReceiver;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeGenerator;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrgLookRangeFilterItem extends StaffFilterItem{

	/**
	 * Caller-added types followed by generated ones; this order decides the default (first) entry
	 * and the listing order.
	 */
	private List<LookType> mLookTypes = new ArrayList<LookType>();
	
	/**
	 * The generated subset, kept so the next regeneration can take exactly these out of mLookTypes
	 * before appending the new ones.
	 */
	private List<LookType> mGeneratedLookTypes = new ArrayList<LookType>();
	
	/**
	 * True only while the superclass handles a choice that is not a look type; read by
	 * getCurrentFilterData.
	 */
	private boolean mIsLaunch;
	
	private String mLookRangeHttpKey = "view_type";
	
	public OrgLookRangeFilterItem() {
		super(WUtils.getString(R.string.look_range));
	}
	
	public OrgLookRangeFilterItem setLookRangeHttpKey(String key){
		mLookRangeHttpKey = key;
		return this;
	}
	
	public OrgLookRangeFilterItem addLookType(LookType lt){
		mLookTypes.add(lt);
		return this;
	}
	
	/**
	 * When the selection is a look type, sends its http value under mLookRangeHttpKey (view_type
	 * unless changed) and lets the type add its own values; otherwise the superclass parameters
	 * are used instead.
	 */
	@Override
	public void onAddHttpParam(HashMap<String, String> hmParam) {
		LookType lt = getCurrentLookType();
		if(lt == null){
			super.onAddHttpParam(hmParam);
		}else{
			hmParam.put(mLookRangeHttpKey, lt.getHttpValue());
			lt.onAddHttpValues(hmParam);
		}
	}

	/**
	 * Left empty, so no look types are loaded when a find activity attaches; buildFilterAdapter
	 * loads them instead.
	 */
	@Override
	public void onAttachFindActivity(BaseActivity activity) {
		// nothing
	}

	@Override
	public void onAttachListActivity(final BaseActivity activity) {
		super.onAttachListActivity(activity);
		onInitLookType(activity);
	}
	
	@Override
	public BaseAdapter buildFilterAdapter(BaseActivity activity) {
		onInitLookType(activity);
		return super.buildFilterAdapter(activity);
	}
	
	/**
	 * Replaces the generated types from any earlier call in mLookTypes, then hands the first type
	 * to the activity if it accepts one.
	 */
	public void onInitLookType(BaseActivity activity){
		LookTypeGenerator ltg = new XFLookTypeGenerator();
		List<LookType> list = ltg.onCreateLookTypes(activity);
		mLookTypes.removeAll(mGeneratedLookTypes);
		mGeneratedLookTypes = new ArrayList<LookType>(list);
		for(LookType lt : list){
			addLookType(lt);
		}
		// The first entry may be a caller-added type, since generated ones are appended after
		// those.
		if(mLookTypes.size() > 0){
			setLookTypeReceiver(activity, mLookTypes.get(0));
		}
	}
	
	/**
	 * Adds nothing when there are no look types; otherwise each type in list order, then the
	 * person-choosing entry with an arrow.
	 */
	@Override
	public void onBuildFilterAdapter(InfoItemAdapter adapter) {
		if(mLookTypes.size() > 0){
			for(LookType lt : mLookTypes){
				adapter.addItem(InfoItemAdapter.InfoItem.build(lt.getId(), lt.getName()));
			}
			adapter.addItem(InfoItemAdapter.InfoItem.build(getSelectItemId(), 
					WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_choose_ren)).showArrow(true));
		}
	}

	/**
	 * A look-type id becomes the current filter data directly; any other id goes to the superclass
	 * with mIsLaunch set, so during that call getCurrentFilterData hides a selected look type.
	 */
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity, InfoItemAdapter.InfoItem item) {
		for(LookType lt : mLookTypes){
			if(lt.getId().equals(item.getId())){
				setCurrentFilterData(new DataContext(item.getId(), lt.getName(),lt));
				return;
			}
		}
		mIsLaunch = true;
		super.onOtherFindInfoItemChoosed(activity, item);
		mIsLaunch = false;
	}
	
	/**
	 * With mIsLaunch set, returns null when the selection is a look type, so the superclass sees
	 * no current data; otherwise the plain superclass value.
	 */
	@Override
	public DataContext getCurrentFilterData() {
		if(mIsLaunch){
			return getCurrentLookType() == null ? super.getCurrentFilterData() : null;
		}else{
			return super.getCurrentFilterData();
		}
	}

	
	@Override
	public DataContext buildDefaultDataContext() {
		LookType lt = WUtils.getItem(0, mLookTypes);
		return lt != null ? new DataContext(lt.getId(), lt.getName(), lt) : super.buildDefaultDataContext();
	}
	
	/**
	 * On a list activity the receiver gets the selected look type, or an OrgLookType when the
	 * selection is not one; elsewhere the launch screen follows isAll or isSubordinate, and other
	 * types keep the earlier launch class.
	 */
	@Override
	protected void onCurrentFilterDataChanged(DataContext dc) {
		super.onCurrentFilterDataChanged(dc);
		LookType lt = getCurrentLookType();
		if(isFromListActivity()){
			if(lt == null){
				lt = new OrgLookType();
			}
			if(getListActivity() != null){
				setLookTypeReceiver(getListActivity(), lt);
			}
		}else{
			if(lt != null){
				if(lt.isAll()){
					setLaunchClass(OrgActivity.class);
				}else if(lt.isSubordinate()){
					setLaunchClass(SubordinateActivity.class);
				}
			}
		}
	}
	
	protected void setLookTypeReceiver(BaseActivity activity,LookType lt){
		if(activity instanceof LookTypeReceiver){
			((LookTypeReceiver)activity).setLookType(lt);
		}
	}
	
	public LookType getCurrentLookType(){
		// Reads the superclass value directly, because the overridden getCurrentFilterData calls
		// this method while mIsLaunch is true and would recurse.
		DataContext dc = super.getCurrentFilterData();
		if(dc != null){
			for(LookType lt : mLookTypes){
				if(lt.getId().equals(dc.getId())){
					return lt;
				}
			}
		}
		return null;
	}
	
	/**
	 * Fallback look type handed to the receiver when the selection matches no look type;
	 * isContainMe reports false.
	 */
	private static class OrgLookType extends LookType{

		private static final long serialVersionUID = 1L;

		public OrgLookType() {
			super("looktype_org","org");
		}

		@Override
		public boolean isContainMe() {
			return false;
		}
		
	}
}
