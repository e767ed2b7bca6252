package com.garbenor.waiqing.ui.approval;

import com.garbenor.waiqing.http.SimpleAddRunner;

/**
 * Posts a new or modified request and returns the record the server keeps, as an item of the
 * given class, so that lists and the detail screen show it with its approval flow.
 */
public class ApprovalAddRunner extends SimpleAddRunner {

	public ApprovalAddRunner(String url, Class<? extends ApplyItem> itemClass) {
		super(url, itemClass);
	}
}
