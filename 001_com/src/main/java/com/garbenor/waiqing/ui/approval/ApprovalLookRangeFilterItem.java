package com.garbenor.waiqing.ui.approval;

import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;

/**
 * Look range of the approval lists: all, my approval, my applications (sent as "view_type").
 */
public class ApprovalLookRangeFilterItem extends LookRangeFilterItem {

	public ApprovalLookRangeFilterItem() {
		setLookTypeGenerator(new ApprovalLookTypeGenerator());
	}
}
