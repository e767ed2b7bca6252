/*
 * Holds a fee application's type and cost, and shows the cost with a ¥ sign as the item's apply
 * info.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

import android.text.TextUtils;

import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.utils.WUtils;

public class ApplyFees extends ApplyItem{

	private static final long serialVersionUID = 1L;
	
	String type;
	String cost;
	
	public ApplyFees(String id) {
		super(id);
	}

	@Override
	public String getApplyInfo() {
		// A null or empty cost gives an empty string, not a bare currency sign.
		return TextUtils.isEmpty(cost) ? "" : "\u00a5 "+WUtils.formatPrice(cost);
	}
}
