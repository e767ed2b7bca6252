/*
 * Organization browser for locus tracking. It reuses OrgActivity, but loads branches from
 * "/Locus/Branch" and searches through "/Locus/Branchsearch", both parsed as LocusOrg items. Each
 * request asks the server for user status, and the adapter draws a status tag on each user row.
 * Clicking a department drills down through the superclass; clicking a user opens LocusActivity
 * with that user's id and name.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.activity.MultiChooseUserAdapter;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class LocusOrgActivity extends OrgActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditText.setHint(R.string.locus_org_search_hint);
		// The list and search runners each post to their own event code's path and parse LocusOrg items.
		mEventManager.registerEventRunner("/Locus/Branch", new BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner("/Locus/Branch", LocusOrg.class));
		mEventManager.registerEventRunner(getSearchEventCode(), new BaseUserMultiLevelActivity.SimpleSearchHttpRunner(getSearchEventCode(), LocusOrg.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// A title passed in by the launcher wins; if it is empty, the function's name is used.
		String text = WUtils.getInputTitle(this);
		if(TextUtils.isEmpty(text)){
			ba.mTitleText = FunUtils.getFunName(this);
		}else{
			ba.mTitleText = text;
		}
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return "/Locus/Branch";
	}
	
	@Override
	public String getSearchEventCode() {
		return "/Locus/Branchsearch";
	}

	@Override
	public Class<?> getItemClass() {
		return LocusOrg.class;
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new LocusOrgAdapter(this);
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Asks the server to include status fields, which LocusOrgAdapter reads from loc_status
		// and status.
		values.put("is_need_status", "1");
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser user) {
		if(user.isDept()){
			super.onItemClicked(adapter, user);
		}else{
			SystemUtils.launchIDAndNameActivity(this, LocusActivity.class, user.getId(),user.getName());
		}
	}
	
	private static class LocusOrg extends OrgActivity.OrgItem{
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Location status; 0 means absent, and the adapter then falls back to status.
		 */
		int loc_status;
		int status;

		public LocusOrg(String id) {
			super(id);
		}
		
	}
	
	private static class LocusOrgAdapter extends MultiChooseUserAdapter {

		/**
		 * Default tags for statuses 1, 2, 4 and 5. Any other status maps to 0, the SparseIntArray
		 * default.
		 */
		private SparseIntArray mMapLocusStatusToResId = new SparseIntArray();
		private LocusStatusResIdPlugin mResIdPlugin;
		
		public LocusOrgAdapter( BaseUserMultiLevelActivity activity) {
			super(activity);
			mMapLocusStatusToResId.put(1, R.drawable.track_tag_normal);
			mMapLocusStatusToResId.put(2, R.drawable.track_tag_other);
			mMapLocusStatusToResId.put(4, R.drawable.track_tag_none);
			mMapLocusStatusToResId.put(5, R.drawable.track_tag_lack);
			// Use the first registered plugin, if any
			for(LocusStatusResIdPlugin p : XApplication.getManagers(LocusStatusResIdPlugin.class)){
				mResIdPlugin = p;
				break;
			}
		}
		
		@Override
		protected void onUpdateView(View convertView, BaseUserAdapter.ViewHolder holder,
				BaseUser l) {
			super.onUpdateView(convertView, holder, l);
			if(!l.isDept()){
				LocusOrg item = (LocusOrg) l;
				// For example, loc_status 0 with status 2 gives 2, which is track_tag_other
				// without a plugin; loc_status 5 gives track_tag_lack whatever status is.
				int status = item.loc_status == 0?item.status:item.loc_status;
				if(mResIdPlugin == null){
					holder.mImageViewCheck.setImageResource(mMapLocusStatusToResId.get(status));
				}else{
					// A registered plugin replaces the default table entirely, for every status.
					holder.mImageViewCheck.setImageResource(mResIdPlugin.getLocusStatusResId(status));
				}
			}
		}
		
	}
	
}
