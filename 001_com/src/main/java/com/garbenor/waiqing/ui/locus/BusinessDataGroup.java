/*
 * Holds one titled group of LocusActivity.BusinessData items, filled from JSON through the
 * JsonAnnotation on its list, and hands that list to DataGroupAdapter through getDataItems.
 */
package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.adapter.DataGroupAdapter;

import java.util.Collections;
import java.util.List;

public class BusinessDataGroup extends IDObject implements DataGroupAdapter.DataGroupInterface<LocusActivity.BusinessData>{
	
	private static final long serialVersionUID = 1L;
	String title;
	String fun_id;
	public String cli_id;
	
	/**
	 * Starts as an empty list, so getDataItems returns an empty list rather than null when the
	 * JSON carries no items.
	 */
	@JsonAnnotation(listItem=LocusActivity.BusinessData.class)
	List<LocusActivity.BusinessData> data_list = Collections.emptyList();
	
	public BusinessDataGroup(String id){
		super(id);
	}

	@Override
	public List<LocusActivity.BusinessData> getDataItems() {
		return data_list;
	}

}
