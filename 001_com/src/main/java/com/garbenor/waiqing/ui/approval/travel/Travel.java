/*
 * A travel approval item, which is an ApplyItem keyed by id with extra type and hours strings.
 */
package com.garbenor.waiqing.ui.approval.travel;

import com.garbenor.waiqing.ui.approval.ApplyItem;

public class Travel extends ApplyItem{
	private static final long serialVersionUID = 1L;

	String type;
	String hours;
	public Travel(String id) {
		super(id);
	}

}
