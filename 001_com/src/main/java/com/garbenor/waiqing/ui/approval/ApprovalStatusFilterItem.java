/*
 * Filter on the status field labelled with the type string, offering waiting ("2"), passed ("1")
 * and refused ("3"), with "0" as the value meaning all.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing_core.R;

public class ApprovalStatusFilterItem extends MultiItemFilterItem{

	public ApprovalStatusFilterItem() {
		super("status", R.string.type);
		
		setAllDefaultValue("0")
		.addInfoItem("2", R.string.approval_wait_approval)
		.addInfoItem("1", R.string.approval_passed)
		.addInfoItem("3", R.string.approval_refuse)
		;
	}

}
