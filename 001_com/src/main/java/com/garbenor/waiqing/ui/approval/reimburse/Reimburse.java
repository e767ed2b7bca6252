/*
 * Expense-claim item carrying a type and a cost. getApplyInfo returns "" when cost is null or
 * empty, and otherwise "¥ " plus WUtils.formatPrice(cost).
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import android.text.TextUtils;

import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.utils.WUtils;

public class Reimburse extends ApplyItem{
	
	private static final long serialVersionUID = 1L;
	String type;
	String cost;

	public Reimburse(String seria_id) {
		super(seria_id);
	}

	@Override
	public String getApplyInfo() {
		return TextUtils.isEmpty(cost) ? "" : "¥ " + WUtils.formatPrice(cost);
	}
	
}
