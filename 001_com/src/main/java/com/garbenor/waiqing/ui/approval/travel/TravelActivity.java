/*
 * Lists travel approval items. Each list operation is bound to a "/travel/..." event code that the
 * ApprovalListActivity base dispatches. Only the list-load runner is registered here, and it
 * parses the response into Travel objects. Delete, approve, update and add are exposed only as
 * codes.
 */
package com.garbenor.waiqing.ui.approval.travel;

import android.os.Bundle;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;
import com.garbenor.waiqing.ui.attendance.R;

public class TravelActivity extends ApprovalListActivity<Travel>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come after super.onCreate so that mEventManager exists. The code has to match
		// onGetLoadEventCode, or loading finds no runner.
		mEventManager.registerEventRunner("/travel/list", new SimpleGetListRunner("/travel/list", Travel.class));
	}

	@Override
	public String onGetLoadEventCode() {
		return "/travel/list";
	}

	@Override
	public String getDeleteEventCode() {
		return "/travel/del";
	}

	@Override
	public String getApprovalEventCode() {
		return "/travel/approve";
	}

	@Override
	public String getModifyEventCode() {
		return "/travel/update";
	}

	@Override
	public String getAddEventCode() {
		return "/travel/add";
	}

	@Override
	public Class<Travel> getItemClass() {
		return Travel.class;
	}

	@Override
	protected String getAddAdapterText() {
		// This is the text for the add entry, and it reuses the fill screen's title string.
		return getString(R.string.travel_fill_title);
	}

	@Override
	protected SetBaseAdapter<Travel> onCreateSetAdapter() {
		return new ApprovalSetAdapter<Travel>();
	}
}
