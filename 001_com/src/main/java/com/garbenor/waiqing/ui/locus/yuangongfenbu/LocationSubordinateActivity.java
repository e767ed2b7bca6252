/*
 * Lets the user pick subordinates for the location views. Browsing loads branch levels from
 * "/Locus/Branch" through the runner registered for the organisation event code, and search calls
 * the same path with an extra filter flag. Search results go to an adapter that lists departments
 * first and puts a header row before each non-empty group.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.activity.MultiChooseUserAdapter;
import com.garbenor.waiqing.activity.choose.SubordinateActivity;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.Subordinate;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LocationSubordinateActivity extends SubordinateActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(mEditText != null){
        	mEditText.setHint(WUtils.getString(R.string.locus_realtimereview_search_hint));
        }
        // The level runner sends the department id under "dept_id"; the codes returned by
        // onGetExcuteEventCode and getSearchEventCode must match these two registrations.
        mEventManager.registerEventRunner(WQEventCode.HTTP_LocusLocationOrg, new BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner("/Locus/Branch", Subordinate.class)
        		.setDepartIdHttpKey("dept_id"));
        mEventManager.registerEventRunner(WQEventCode.HTTP_LocusLocationOrgSearch, new LocationSubordinateSearchHttpRunner("/Locus/Branch", Subordinate.class));
    }
    
	@Override
	protected String onGetExcuteEventCode() {
		return String.valueOf(WQEventCode.HTTP_LocusLocationOrg);
	}
	@Override
	public String getSearchEventCode() {
		return String.valueOf(WQEventCode.HTTP_LocusLocationOrgSearch);
	}
	@Override
	public BaseUserAdapter createSearchAdapter() {
		return new LocationSubordinateMultiChooseUserAdapter(this);
	}
	
	/**
	 * Search runner that adds is_need_filter_dept=1 on top of the parameters built by the
	 * inherited search runner.
	 */
	private static class LocationSubordinateSearchHttpRunner extends BaseUserMultiLevelActivity.SimpleSearchHttpRunner{
		public LocationSubordinateSearchHttpRunner(String url, Class<?> itemClass) {
			super(url, itemClass);
		}

		@Override
		public RequestParams buildParams(Event event) {
			RequestParams params = super.buildParams(event);
			params.add("is_need_filter_dept", "1");
			return params;
		}
	}
	
	/**
	 * Rows are an optional department header, then the departments, then an optional employee
	 * header, then the staff; deptnumber and staffnumber, set in replaceAll, drive every position
	 * mapping.
	 */
	private static class LocationSubordinateMultiChooseUserAdapter extends MultiChooseUserAdapter{
		private int deptnumber = 0;
		private int staffnumber = 0;
		public LocationSubordinateMultiChooseUserAdapter(
				BaseUserMultiLevelActivity baseuserActivity) {
			super(baseuserActivity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// Header rows are the Integer string ids returned by getItem and get their own layout,
			// while data rows use the inherited view.
			if(getItem(position) instanceof Integer){
				int type = getItemViewType(position);
				if(type == 1){
					if(convertView == null){
						convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_realtimereview_adapter_searchlocationsubordinate);
					}
					((TextView)convertView).setText((Integer)getItem(position));
					return convertView;
				}
			}
			v = super.getView(position, convertView, parent);
			return v;
		}
		@Override
		public <T extends BaseUser> void replaceAll(Collection<T> collection) {
			deptnumber = 0;
			staffnumber = 0;
			if(null == collection){
				collection = Collections.emptyList();
			}
			List<T> sortedlist = new LinkedList<T>();
			List<T> stassort = new LinkedList<T>();
			// Departments and staff each keep their incoming order, and the staff are appended
			// after the departments.
			for(T u : collection){
				if(u.isDept()){
					sortedlist.add(u);
				}else{
					stassort.add(u);
				}
			}
			deptnumber = sortedlist.size();
			staffnumber = stassort.size();
			sortedlist.addAll(stassort);
			super.replaceAll(sortedlist);
		}
		
		@Override
		public Object getItem(int position) {
			Object o = null;
			// Example with 2 departments and 3 staff: position 0 is the department header,
			// positions 1-2 map to super items 0-1, position 3 is the employee header, and
			// positions 4-6 map to super items 2-4.
			if(position == 0 && deptnumber > 0){
				o = R.string.user_info_dept;
			}else if( (deptnumber > 0 && position  == deptnumber + 1 || deptnumber == 0 && position == 0) && staffnumber > 0){
				o = R.string.employee;
			}else{
				int tip = 0;
				if(deptnumber > 0){
					tip ++;
				}
				if(deptnumber > 0 && position > (deptnumber + 1) ||  deptnumber == 0 && staffnumber > 0){
					tip ++;
				}
				o = super.getItem(position - tip);
			}
			return o;
		}
		
		@Override
		public int getCount() {
			// One extra row per non-empty group, so the example above gives 5 + 2 = 7.
			int count = super.getCount();
			if(deptnumber>0) count +=1;
			if(staffnumber>0)count +=1;
			return count;
		}
		
		@Override
		public int getViewTypeCount() {
			// A separate header view type keeps recycled header views apart from data rows.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			if(getItem(position) instanceof Integer) return 1;
			return 0;
		}
	}

}
