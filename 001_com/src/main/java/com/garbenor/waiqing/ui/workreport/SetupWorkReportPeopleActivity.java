/*
 * Chooses which users or departments take part in work reports for the current function's type.
 * Branch data is loaded with WorkReportOrgActivity's runner under /workreport/branch. OK pushes
 * /workreport/setuser with the built parameters and finishes on success. Both the build path and
 * the values callback add the type derived from the function id.
 */
package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.view.View;

import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.BaseUserSetupActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class SetupWorkReportPeopleActivity extends BaseUserSetupActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runners are registered after base creation, when mEventManager is expected to be
		// available, and before any event with these codes is pushed.
		mEventManager.registerEventRunner(getExcuteEventCode(), new WorkReportOrgActivity.GetRunner());
		mEventManager.registerEventRunner("/workreport/setuser", new BaseUserSetupActivity.SetRunner("/workreport/setuser"));
	}

	@Override
	protected String onGetExcuteEventCode() {
		return "/workreport/branch";
	}
	
	@Override
	protected void onOKBtnClick(View v) {
		// The map from buildHttp is the only event parameter, and it already includes "type".
		pushEventSuccessFinish("/workreport/setuser", R.string.set_success, new Object[]{buildHttp()});
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		values.put("type", getType());
		// is_set=1 is added only through this callback, not in buildHttp.
		values.put("is_set", "1");
	}
	
	@Override
	public Class<?> getItemClass() {
		return WorkReportOrgActivity.WorkReportUser.class;
	}
	
	@Override
	protected HashMap<String, String> buildHttp() {
		HashMap<String, String> mapValues = super.buildHttp();
		mapValues.put("type", getType());
		return mapValues;
	}
	
	protected String getType(){
		return WorkReportUtils.funIdToHttpType(WUtils.getFunId(this));
	}
	
	@Override
	public WorkReportOrgActivity.WorkReportUser buildUser(String id, String name, boolean bDept) {
		WorkReportOrgActivity.WorkReportUser u = new WorkReportOrgActivity.WorkReportUser(id);
		u.setName(name);
		// isdept records whether the picked entry is a department or a person.
		u.isdept = bDept;
		return u;
	}
}
