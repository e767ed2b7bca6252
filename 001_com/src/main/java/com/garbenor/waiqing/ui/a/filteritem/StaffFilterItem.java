/*
 * A staff filter (default id "staff") that sends the chosen users and departments as comma-joined
 * id lists. It listens for the filter whose id equals the look_range string. On a find screen each
 * look type change decides whether the item shows and which chooser it opens. On a list screen the
 * look type is only recorded, and only when default values are enabled, so that onAddHttpParam can
 * fall back to the look type's default user value when nothing is chosen.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.SubordinateActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

public class StaffFilterItem extends SimpleFilterItem{
	
	/**
	 * Passed to WUtils.buildChooseBundle when the chooser opens.
	 */
	private boolean mMultiChoose = true;
	private LookType mLookType;
	/**
	 * When false, look type changes are only recorded and do not change visibility or the launch
	 * class.
	 */
	private boolean mIsFindChangeByLookType = true;
	private boolean mUseDefaultValueByLookType;
	private String mUserHttpKey = "uid";
	private String mDeptHttpKey = "dept";
	private boolean mChooseDept;
	
	public StaffFilterItem(String id) {
		super(id, WUtils.getString(R.string.employee));
	}
	
	public StaffFilterItem(){
		this("staff");
	}
	
	public StaffFilterItem setUseDefaultValueByLookType(){
		mUseDefaultValueByLookType = true;
		return this;
	}
	
	public StaffFilterItem setIsFindChangeByLookType(boolean b){
		mIsFindChangeByLookType = b;
		return this;
	}
	
	public StaffFilterItem setChooseDept(boolean b){
		mChooseDept = b;
		return this;
	}
	
	public StaffFilterItem setMultiChoose(boolean b){
		mMultiChoose = b;
		return this;
	}
	
	public StaffFilterItem setUserHttpKey(String key){
		mUserHttpKey = key;
		return this;
	}
	
	public StaffFilterItem setDeptHttpKey(String key){
		mDeptHttpKey = key;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		boolean bEmpty = true;
		DataContext dc = getCurrentFilterData();
		if(dc != null){
			// Users and departments are split by isDept. For example, user 3, dept 7 and user 5
			// give uid "3,5" and dept "7", with the trailing comma cut off.
			StringBuffer sbUser = new StringBuffer();
			StringBuffer sbDept = new StringBuffer();
			try{
				if(dc.object instanceof List){
					List<BaseUser> users = (List<BaseUser>) dc.object;
					for(BaseUser bu : users){
						if(bu.isDept()){
							sbDept.append(bu.getId()).append(",");
						}else{
							sbUser.append(bu.getId()).append(",");
						}
					}
					if(sbUser.length() > 0){
						bEmpty = false;
						values.put(mUserHttpKey, sbUser.substring(0, sbUser.length() - 1));
					}
					if(sbDept.length() > 0){
						bEmpty = false;
						values.put(mDeptHttpKey, sbDept.substring(0, sbDept.length() - 1));
					}
				}else{
					// The id is written even when it is empty, but only a non-empty id counts as a
					// value, so the default below can still overwrite it.
					if(!TextUtils.isEmpty(dc.getId())){
						bEmpty = false;
					}
					values.put(mUserHttpKey, dc.getId());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(bEmpty){
			// 当前并没有值
			if(mUseDefaultValueByLookType && mLookType != null){
				if(mLookType instanceof LookTypeFSHStaffDefaultValueProtocol){
					LookTypeFSHStaffDefaultValueProtocol p = (LookTypeFSHStaffDefaultValueProtocol) mLookType;
					values.put(mUserHttpKey, p.getDefaultValue());
				}
			}
		}
	}

	@Override
	protected DataContext onBuildFilterData(HashMap<String, String> values) {
		DataContext dc = null;
		// Only the user key is read back, so restoring gives one DataContext holding the raw
		// string, e.g. "3,5". Departments are not restored.
		String uid = values.get(mUserHttpKey);
		if(!TextUtils.isEmpty(uid)){
			dc = new DataContext(uid);
		}
		return dc;
	}
	
	@Override
	protected void onAttachListActivity(BaseActivity activity) {
		super.onAttachListActivity(activity);
		if(mUseDefaultValueByLookType){
			activity.registerPlugin(new FilterDataObserver() {
				
				@Override
				public void onFilterDataChanged(FilterItem fi) {
					// Matching is by the localized look_range string, so the look range filter's
					// id must equal that text.
					if(WUtils.getString(R.string.look_range).equals(fi.getId())){
						DataContext dc = fi.getCurrentFilterData();
						if(dc != null && dc.object!=null && dc.object instanceof LookType){
							LookType lt = (LookType) dc.object;
							mLookType = lt;
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onAttachFindActivity(BaseActivity activity) {
		super.onAttachFindActivity(activity);
		activity.registerPlugin(new FilterDataObserver() {
			
			@Override
			public void onFilterDataChanged(FilterItem fi) {
				if(WUtils.getString(R.string.look_range).equals(fi.getId())){
					DataContext dc = fi.getCurrentFilterData();
					if(dc != null && dc.object!=null && dc.object instanceof LookType){
						LookType lt = (LookType) dc.object;
						onLookTypeChanged(lt);
					}
				}
			}
		});
	}
	
	public LookType getCurLookType() {
		return mLookType;
	}
	
	protected boolean setCurLookType(LookType lt){
		// A reset happens only when a look type was already set, so the first assignment keeps the
		// existing data. The return value reports whether the data was reset.
		boolean bChange = mLookType != null;
		mLookType = lt;
		if(bChange){	// 先前是设置了LookType的
			setCurrentFilterData(buildDefaultDataContext());
		}
		return bChange;
	}
	
	protected void onLookTypeChanged(LookType lt){
		if(mIsFindChangeByLookType){
			setCurLookType(lt);
			// The staff-activity protocol takes priority over isAll/isSubordinate. A null activity
			// from it hides the item.
			if(lt instanceof LookTypeStaffActivityProtocol){
				LookTypeStaffActivityProtocol p = (LookTypeStaffActivityProtocol) lt;
				Class<?> cls = p.getStaffActivity();
				if(cls == null){
					hide();
				}else{
					show();
					setLaunchClass(cls);
					putBundle(p.getStaffActivityBundle());
				}
			}else{
				if(lt.isAll()){
					show();
					setLaunchClass(OrgActivity.class);
				}else{
					if(lt.isSubordinate()){
						show();
						setLaunchClass(SubordinateActivity.class);
					}else{
						hide();
					}
				}
			}
		}else{
			mLookType = lt;
		}
	}
	
	@Override
	public void onInitLaunchBundle(Bundle bundle) {
		super.onInitLaunchBundle(bundle);
		// Runs after the empty parent hook and after SimpleFilterItem has copied mBundle and the
		// title, so these keys win on any clash.
		WUtils.buildChooseBundle(bundle, mMultiChoose);
		bundle.putBoolean("departselect", mChooseDept);
	}
	
}
