package com.garbenor.waiqing.ui.approval;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.model.IdAndName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One step of an approval flow: its users (the last one acts), status ("1" agreed, "2" waiting,
 * "3" refused), remark and time in seconds.
 */
public class ApprovalInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonAnnotation(listItem=IdAndName.class)
	public List<IdAndName> user = new ArrayList<IdAndName>();
	public String status;
	public String remark;
	public long time;
	
	public ApprovalInfo(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}
}
