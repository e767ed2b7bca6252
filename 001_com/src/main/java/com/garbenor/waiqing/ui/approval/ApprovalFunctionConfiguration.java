/*
 * Configures approval list functions, switching search to Find2Activity and adding four filters
 * after the inherited ones: look range, status, a time filter keyed "time" and a staff filter
 * keyed "uid" whose default depends on the look type.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class ApprovalFunctionConfiguration extends FunctionConfiguration{

	public ApprovalFunctionConfiguration(String id,Class<?> clazzItem) {
		super(id,clazzItem);
		setFindActivityClass(Find2Activity.class);
	}
	
	@Override
	public void onCreateFilterItems(BaseActivity activity,
			List<FilterItem> filterItems) {
		// The inherited filters are added first, so the approval filters come after them in the
		// list.
		super.onCreateFilterItems(activity, filterItems);
		filterItems.add(new ApprovalLookRangeFilterItem());
		filterItems.add(new ApprovalStatusFilterItem());
		filterItems.add(new TimeFilterItem("time", WUtils.getString(R.string.time)));
		filterItems.add(new StaffFilterItem("uid").setUseDefaultValueByLookType());
	}
}
