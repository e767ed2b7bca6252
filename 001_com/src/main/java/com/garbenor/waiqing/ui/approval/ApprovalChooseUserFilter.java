package com.garbenor.waiqing.ui.approval;

import com.garbenor.waiqing.ui.IdsChooseUserFilter;

/**
 * The approver picker's filter: the approvers already chosen cannot be picked again.
 */
public class ApprovalChooseUserFilter extends IdsChooseUserFilter {

	private static final long serialVersionUID = 1L;
}
