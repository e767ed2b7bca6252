/*
 * Holds one business record built from a JSON object: its id comes from the "id" key and the
 * remaining fields are filled by JsonParseUtils.
 */
package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.Propertys;

import org.json.JSONObject;

public class BusinessInfo extends IDObject{
	
	private static final long serialVersionUID = 1L;
	String type;
	String fun_id;
	String name;
	long time;
	Propertys propertys;
	
	/**
	 * Throws if the JSON has no "id". The same object is also read a second time to build the
	 * Propertys.
	 */
	public BusinessInfo(JSONObject jo) throws Exception{
		super(jo.getString("id"));
		JsonParseUtils.parse(jo, this);
		propertys = new Propertys(jo);
	}
	
	public String getFunId(){
		return fun_id;
	}
	
	public String getType(){
		return type;
	}
	
	public Propertys getPropertys(){
		return propertys;
	}

}
