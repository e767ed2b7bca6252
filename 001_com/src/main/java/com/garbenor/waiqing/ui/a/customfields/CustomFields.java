package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One server-defined field of a function's form ("ext_field"). A system field (is_system)
 * configures the app's own field of the same name (label, required, used); the others are
 * extra fields whose value (val) is sent and read back under their name.
 */
public class CustomFields implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String name;
	public String alias;
	/**
	 * The kind of field: "line" (a heading), "pic" (photos), "pictext" (text and photos),
	 * "textarea" (multi-line text), "number"; anything else is one line of text.
	 */
	public String type;
	public String content_type;
	public String val;
	public boolean is_must;
	public boolean is_system;
	public boolean is_use = true;
	
	public CustomFields(){
	}
	
	public CustomFields(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}
	
	public String getAlias(){
		return alias;
	}
	
	/**
	 * An extra field that is in use.
	 */
	public boolean isCustomUse(){
		return is_use && !is_system;
	}
}
