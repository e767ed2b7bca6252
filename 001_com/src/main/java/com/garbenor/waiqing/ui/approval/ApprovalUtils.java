package com.garbenor.waiqing.ui.approval;

import android.app.Activity;

import com.garbenor.waiqing.utils.WUtils;

public class ApprovalUtils {

	/**
	 * The key under which the approvers last chosen for the activity's function are kept.
	 */
	public static String getDefaultNextApproverId(Activity activity){
		return "approval_" + WUtils.getFunId(activity);
	}
}
