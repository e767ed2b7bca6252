/*
 * Leave-request item: an ApplyItem with type and hours fields, keyed by its serial id.
 */
package com.garbenor.waiqing.ui.approval.askleave;

import com.garbenor.waiqing.ui.approval.ApplyItem;

public class AskLeave extends ApplyItem{
	
	private static final long serialVersionUID = 1L;
	String type;
	String hours;

	public AskLeave(String seria_id) {
		super(seria_id);
	}
}
