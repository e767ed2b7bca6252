package com.garbenor.waiqing.ui.approval;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.model.IdAndName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A step of the approval route the company set; the last one ends the flow.
 */
public class ProcessDet implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonAnnotation(listItem=IdAndName.class)
	public List<IdAndName> user = new ArrayList<IdAndName>();
}
