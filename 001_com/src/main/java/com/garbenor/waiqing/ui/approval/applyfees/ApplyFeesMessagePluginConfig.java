/*
 * Configures fee application link messages. It passes 24 and the function id to its base, and
 * returns the same cost paths that the activities register.
 */
package com.garbenor.waiqing.ui.approval.applyfees;

import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;

public class ApplyFeesMessagePluginConfig extends ApplyMessagePluginConfig {

	public ApplyFeesMessagePluginConfig(String funtionId) {
		super(24, funtionId);
	}

	@Override
	public String getBodyType() {
		return "applyfeeslink";
	}

	@Override
	public String getDetailCode() {
		return "/cost/detail";
	}

	@Override
	public String getDeleteCode() {
		return "/cost/del";
	}

	@Override
	public String getModifyCode() {
		return "/cost/update";
	}

	@Override
	public String getApprovalCode() {
		return "/cost/approve";
	}
	
	@Override
	public XHttpRunner getDetailRunner() {
		// Reuses the detail activity's factory, so messages and the detail screen fetch
		// /cost/detail the same way.
		return ApplyFeesDetailActivity.createGetDetailRunner();
	}

}
