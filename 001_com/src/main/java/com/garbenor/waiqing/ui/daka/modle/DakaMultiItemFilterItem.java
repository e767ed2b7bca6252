/*
 * A MultiItemFilterItem whose default data context wraps an id the caller sets.
 */
package com.garbenor.waiqing.ui.daka.modle;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;

public class DakaMultiItemFilterItem extends MultiItemFilterItem{

	/**
	 * Starts empty; buildDefaultDataContext reads it at call time, so it picks up whatever id was
	 * set last.
	 */
	private String defaultDataId="";
	public DakaMultiItemFilterItem(String filterCode) {
		super(filterCode);
	}
	public DakaMultiItemFilterItem(String filterCode,int resNameId) {
		super(filterCode,resNameId);
	}
	
	public void setDefaultDataId(String defaultDataId) {
		this.defaultDataId = defaultDataId;
	}
	
	@Override
	public DataContext buildDefaultDataContext() {
		return new DataContext(defaultDataId);
	}
}
