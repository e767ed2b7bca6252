/*
 * Builds the three look types for approval lists: all with HTTP value "1", my approvals with "2",
 * and my applications with "3". When the view type is 3, the all and my-approvals types get a null
 * staff class. Otherwise my approvals picks staff through OrgActivity and all keeps the staff
 * class it was constructed with.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.filteritem.LookType.AllLookType;
import com.garbenor.waiqing.ui.a.filteritem.LookType.MeLookType;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeGenerator;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeStaffActivityProtocol;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class ApprovalLookTypeGenerator implements LookTypeGenerator{
	
	@Override
	public List<LookType> onCreateLookTypes(BaseActivity activity) {
		int viewType = WUtils.getViewType(activity);
		List<LookType> lookTypes = new ArrayList<LookType>();
		// View type 3 nulls the staff class of the first two types, while the my-applications
		// entry is the same in both branches.
		if(viewType == 3){
			lookTypes.add(
					new AllLookType()
						.setName(WUtils.getString(R.string.all))
						.setHttpValue("1")
						.setStaffClass(null));
			lookTypes.add(
					new MyApprovalLookType().setStaffClass(null));
			lookTypes.add(
					new MeLookType()
						.setName(WUtils.getString(R.string.approval_my_apply))
						.setHttpValue("3"));
		}else{
			lookTypes.add(
					new AllLookType()
						.setName(WUtils.getString(R.string.all))
						.setHttpValue("1"));
			lookTypes.add(
					new MyApprovalLookType().setStaffClass(OrgActivity.class));
			lookTypes.add(
					new MeLookType()
						.setName(WUtils.getString(R.string.approval_my_apply))
						.setHttpValue("3"));
		}
		return lookTypes;
	}
	
	/**
	 * Look type with id "looktype_meapproval" and HTTP value "2" that reports isAll as true. It
	 * returns whatever staff class setStaffClass stored and supplies no bundle.
	 */
	private static class MyApprovalLookType extends LookType implements LookTypeStaffActivityProtocol{
		
		private static final long serialVersionUID = 1L;

		public MyApprovalLookType() {
			super("looktype_meapproval", WUtils.getString(R.string.approval_my_approval));
			setHttpValue("2");
		}
		
		@Override
		public boolean isAll() {
			return true;
		}
		
		@Override
		public Class<?> getStaffActivity() {
			return mStaffClass;
		}

		@Override
		public Bundle getStaffActivityBundle() {
			return null;
		}
		
	}	
}
