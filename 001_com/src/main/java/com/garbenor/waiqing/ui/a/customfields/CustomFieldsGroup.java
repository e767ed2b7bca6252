package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The field definitions of one function: its own fields ("ext_field") and those of its repeated
 * sub groups ("sub_ext_field").
 */
public class CustomFieldsGroup implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public List<CustomFields> mCustomFields = new ArrayList<CustomFields>();
	public List<CustomFields> mSubCustomFields = new ArrayList<CustomFields>();
	
	public CustomFieldsGroup(){
	}
	
	public CustomFieldsGroup(JSONObject jo){
		JsonParseUtils.parseArrays(jo, mCustomFields, "ext_field", CustomFields.class);
		JsonParseUtils.parseArrays(jo, mSubCustomFields, "sub_ext_field", CustomFields.class);
	}
}
