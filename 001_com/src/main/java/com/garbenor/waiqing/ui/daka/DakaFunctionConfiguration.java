/*
 * Registers the check-in function with id "1" and DakaActivity as its start screen when the class
 * loads. Each configuration installs a DakaManager and registers itself as the plugin for its
 * function id. It then supplies list filters, detail launching, and map or timeline icons for
 * check-in business data.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.daka.modle.DakaMultiItemFilterItem;
import com.garbenor.waiqing.ui.locus.BusinessDataGroup;
import com.garbenor.waiqing.ui.locus.BusinessInfo;
import com.garbenor.waiqing.ui.locus.LocusBusinessUIPlugin;

import java.util.List;

public class DakaFunctionConfiguration extends FunctionConfiguration implements LocusBusinessUIPlugin{

	static{
		// Runs once, at class load, and is where the single configuration for id "1" is built.
		WQApplication.registerFunctionInfo(R.string.fun_daka, R.drawable.main_icon_1_punch,
				R.drawable.main_floder_1, 
				new DakaFunctionConfiguration("1",
														DakaActivity.class )
														.setUseSimpleRemoteUI(true, 0));
	}

	public DakaFunctionConfiguration(String funId, Class<?> startActivityClass) {
		super(funId, startActivityClass);
		// Each construction adds a new DakaManager.
		XApplication.addManager(new DakaManager());
		FunctionManager.registerFunIdPlugin(funId, this);
	}
	
	@Override
	public void onCreateFilterItems(BaseActivity activity,
			List<FilterItem> items) {
		super.onCreateFilterItems(activity, items);
		
		// The staff filter also allows department choice, sending chosen users as "uid_ids" and
		// departments as "dept_ids".
		items.add(new StaffFilterItem()
		.setChooseDept(true)
		.setUserHttpKey("uid_ids")
		.setDeptHttpKey("dept_ids")
		.setLaunchClass(OrgActivity.class));
		
		// These status ids are the same keys the month table uses for cell colors; the leave entry
		// takes its label from the name of function "2".
		MultiItemFilterItem fi = new DakaMultiItemFilterItem("status", 
				R.string.status)
		.addInfoItem("5", R.string.daka_late) // 迟到
		.addInfoItem("4", R.string.daka_leave_early) // 早退
		.addInfoItem("3", R.string.daka_neverdaka) // 漏打卡
		.addInfoItem("6", FunUtils.getFunName("2", null)) // 请假
		.addInfoItem("2", R.string.daka_time_error) // 时间异常
		.addInfoItem("7", R.string.daka_loc_error); // 位置异常
		
		// A "status" launch extra preselects that filter value.
		if(activity.getIntent().hasExtra("status")){
			((DakaMultiItemFilterItem)fi).setDefaultDataId(activity.getIntent().getStringExtra("status"));
		}
		items.add(fi);
	}
	
	@Override
	protected void onLaunchDetailActivity(Activity activity, Bundle b) {
		// The bundle time is in milliseconds; a missing or non-positive time opens nothing, and
		// any other time is converted to seconds.
		long time = b.getLong("time");
		if(time > 0){
			CheckInRecordDetailActivity.launch(activity, time/1000, b.getString("uid"));
		}
	}


	@Override
	public int getMapMarkerResId(BusinessInfo bi) {
		return R.drawable.selector_track_map2_green;
	}

	@Override
	public int getMapMarkerTextSelectColor(BusinessInfo bi) {
		return 0xff98cb60;
	}

	@Override
	public int getListModeIcon(BusinessInfo bi) {
		return R.drawable.track_timeline_punch;
	}
	
	@Override
	public int getGroupDataIcon(BusinessDataGroup group) {
		return R.drawable.main_icon_1_punch;
	}
	
	@Override
	public boolean canLaunchDetail(String uid, BusinessDataGroup group) {
		// Detail launch is allowed for every user and group.
		return true;
	}
}
