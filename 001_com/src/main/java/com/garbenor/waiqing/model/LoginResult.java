/*
 * Parses the login response: reflective parsing fills the annotated fields, then the "fun_list"
 * strings and "fun_expire" objects are read into their lists. Function entries come as FunItem or
 * FunFolder, and getFilterChilds hides children rejected by the application's function filter.
 */
package com.garbenor.waiqing.model;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.WQApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {

	public int loc_auth;
	/**
	 * Field initializers run before the constructor body, so these lists exist before parsing
	 * fills them.
	 */
	public List<String> buy_funids = new ArrayList<String>();
	public List<Expire> expires = new ArrayList<LoginResult.Expire>();
	@JsonAnnotation(listItem=FunFolder.class)
	public List<FunFolder> fun_folder = new ArrayList<LoginResult.FunFolder>();
	public String dept_root;
	public boolean is_manage;
	public boolean is_open_daemon;
	public String footer_fun_name;
	public long inspection_max_id;
	public boolean isleader;
	
	public LoginResult(JSONObject jo) throws JSONException{
		JsonParseUtils.parse(jo, this);
		JsonParseUtils.parseStringArray(jo, "fun_list", buy_funids);
		JsonParseUtils.parseArrays(jo, expires, "fun_expire", Expire.class);
	}
	
	public static class Expire implements Serializable{
		private static final long serialVersionUID = 1L;
		public List<String> funIds = new ArrayList<String>();
		public String time;
		
		/**
		 * Reads the expiry time and the function ids in its "list" array.
		 */
		public Expire(JSONObject jo){
			JsonParseUtils.parse(jo, this);
			JsonParseUtils.parseStringArray(jo, "list", funIds);
		}
	}
	public static class FunFolder extends FunItem{
		private static final long serialVersionUID = 1L;
		public int type;
		@JsonAnnotation(jsonKey="list",listItem=FunItem.class)
		private List<FunItem> childs = new ArrayList<LoginResult.FunItem>();
		@Override
		public boolean isFolder() {
			// Only type 2 counts as a folder; any other value is treated as a plain item.
			return type==2;
		}
		@Override
		public List<FunItem> getChilds() {
			return childs;
		}
	}
	public static class FunItem implements Serializable{
		private static final long serialVersionUID = 1L;
		public String fun_id;
		public String name;
		public String part_id;
		
		public boolean isFolder(){
			return false;
		}
		public List<FunItem> getChilds(){
			return null;
		}
		/**
		 * Always returns a new list, never null: empty for plain items, whose getChilds is null,
		 * and otherwise the children for which WQApplication.filterFunction returns false.
		 */
		public List<FunItem> getFilterChilds(){
			ArrayList<FunItem> temps = new ArrayList<LoginResult.FunItem>();
			List<FunItem> fis = getChilds();
			if(fis!=null){
				for(FunItem fi : fis){
					if(!WQApplication.filterFunction(fi.fun_id)){
						temps.add(fi);
					}
				}
				return temps;
			}
			return temps;
		}
	}
}
