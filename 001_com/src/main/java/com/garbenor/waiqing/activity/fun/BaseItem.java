/*
 * Base for JSON-backed records carrying extension fields, a delete flag and an edit mode. After
 * parsing, the whole JSON object is also kept as properties, which serve lookups such as the draft
 * flag.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BaseItem extends IDObject{
	
	private static final long serialVersionUID = 1L;

	public BaseItem(String id) {
		super(id);
	}
	
	@JsonAnnotation(listItem=CustomFields.class)
	public List<CustomFields> ext_field = Collections.emptyList();
	@JsonAnnotation(listItem=Propertys.class)
	public Propertys ext_field_value;
	public boolean is_del;
	public int editmode;
	
	/**
	 * Filled from the full parsed object in onJsonParseEnd.
	 */
	public Propertys mPropertys = new Propertys(); 
	
	public void onJsonParseEnd(JSONObject joData){
		mPropertys.setValues(joData);
	}
	
	public void update(JSONObject joData){
		JsonParseUtils.parseAll(joData, this);
	}

	public boolean useEditMode(){
		return true;
	}
	
	public boolean canEdit(){
		// Only editmode 1 allows editing; 0 or any other value does not.
		return editmode == 1;
	}
	
	public boolean isDraft(){
		return "1".equals(mPropertys.getStringValue("is_draft"));
	}
	
}
