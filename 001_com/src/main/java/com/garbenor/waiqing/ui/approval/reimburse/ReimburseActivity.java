/*
 * List screen for expense claims. It registers the "/restitution/list" loader in onCreate and
 * supplies the "/restitution/" event codes to the base list activity. It also swaps in an adapter
 * whose rows show the cost summary and the type content.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.ui.approval.ApprovalListActivity;
import com.garbenor.waiqing.ui.approval.ApprovalSetAdapter;
import com.garbenor.waiqing.ui.attendance.R;

public class ReimburseActivity extends ApprovalListActivity<Reimburse>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/restitution/list",
				new SimpleGetListRunner("/restitution/list",Reimburse.class));
	}
	
	@Override
	public String onGetLoadEventCode() {
		return "/restitution/list";
	}

	@Override
	public String getDeleteEventCode() {
		return "/restitution/del";
	}

	@Override
	public String getApprovalEventCode() {
		return "/restitution/approve";
	}

	/**
	 * Modify and add share "/restitution/adds"; the fill screen registers a runner only for that
	 * code.
	 */
	@Override
	public String getModifyEventCode() {
		return "/restitution/adds";
	}

	@Override
	public String getAddEventCode() {
		return "/restitution/adds";
	}

	@Override
	public Class<Reimburse> getItemClass() {
		return Reimburse.class;
	}

	@Override
	protected String getAddAdapterText() {
		return getString(R.string.reimbursement_fill);
	}

	@Override
	protected SetBaseAdapter<Reimburse> onCreateSetAdapter() {
		return new ReimburseAdapter();
	}
	
	private static class ReimburseAdapter extends ApprovalSetAdapter<Reimburse>{

		@Override
		protected void onUpdateView(final Reimburse item, SimpleItemAdapter.ViewHolder holder, View convertView) {
			super.onUpdateView(item, holder, convertView);
			// When the name is shown, the row reads the name, a comma and two spaces, then the
			// cost text. For example, name N with summary "¥ X" gives "N,  ¥ X". Otherwise the row
			// shows only the cost text.
			if(isShowUserName(item.uid)){
				holder.mTextViewType.setText(item.uname + ",  " + item.getApplyInfo());
			}else{
				holder.mTextViewType.setText(item.getApplyInfo());
			}
			holder.mTextViewInfo.setText(item.getTypeContent());
		}
	}
}
