package com.garbenor.waiqing.model;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.Collection;

import org.json.JSONObject;

/**
 * An id with the name shown for it (a user, a type, a level ...).
 */
public class IdAndName implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String name;
	
	public IdAndName(){
	}
	
	public IdAndName(String id,String name){
		this.id = id;
		this.name = name;
	}
	
	public IdAndName(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}
	
	public String getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * The names joined with ",".
	 */
	public static String getNames(Collection<? extends IdAndName> items){
		StringBuilder sb = new StringBuilder();
		if(items != null){
			for(IdAndName item : items){
				if(sb.length() > 0){
					sb.append(",");
				}
				sb.append(item.name);
			}
		}
		return sb.toString();
	}
}
