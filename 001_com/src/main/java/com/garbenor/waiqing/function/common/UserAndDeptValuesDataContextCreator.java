/*
 * Rebuilds a selection DataContext from properties. These hold a user JSON array under the key
 * given to the superclass and a department array under the second key. Ids and names are rejoined
 * with commas, and a BaseUser list is kept in which department entries are marked. It reads the
 * same id/name object shape that UserAndDepartOfflineHttpValueProvider writes.
 */
package com.garbenor.waiqing.function.common;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleValuesDataContextCreator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAndDeptValuesDataContextCreator extends SimpleValuesDataContextCreator{
	
	private String mDeptHttpKey;
	private String mIdKey;
	private String mNameKey;
	
	public UserAndDeptValuesDataContextCreator(String userKey,String deptKey){
		this(userKey, deptKey, "id", "name");
	}
	
	public UserAndDeptValuesDataContextCreator(String userKey,String deptKey,
			String idKey,String nameKey){
		super(userKey);
		mDeptHttpKey = deptKey;
		mIdKey = idKey;
		mNameKey = nameKey;
	}

	@Override
	public DataContext createDataContext(Propertys propertys) {
		JSONArray ja = propertys.getJSONArray(getKey());
		JSONArray jaDept = propertys.getJSONArray(mDeptHttpKey);
		// Either array may be missing; a null user array counts as length 0.
		if(ja != null || jaDept != null){
			int length = ja == null ? 0 : ja.length();
			StringBuffer sbIds = new StringBuffer();
			StringBuffer sbNames = new StringBuffer();
			ArrayList<BaseUser> users = new ArrayList<BaseUser>();
			try{
				// Users are read first and departments after, so ids, names and the list share one
				// order.
				for(int i=0;i<length;i++){
					JSONObject jo = ja.getJSONObject(i);
					String id = jo.getString(mIdKey);
					String name = jo.getString(mNameKey);
	    			sbIds.append(id).append(",");
	    			sbNames.append(name).append(",");

	    			BaseUser bu = new BaseUser(id);
	    			bu.setName(name);
	    			users.add(bu);
				}

				if(jaDept != null){
					length = jaDept.length();
					for(int i=0;i<length;i++){
						JSONObject jo = jaDept.getJSONObject(i);
						String id = jo.getString(mIdKey);
						String name = jo.getString(mNameKey);
		    			sbIds.append(id).append(",");
		    			sbNames.append(name).append(",");

		    			BaseUser bu = new BaseUser(id);
		    			bu.setName(name);
		    			bu.setIsDept(true);
		    			users.add(bu);
					}
				}
				
				// Example: user {"id":"4","name":"Ann"} and dept {"id":"2","name":"Sales"} give
				// ids "4,2", names "Ann,Sales" and two BaseUsers, the second marked as a
				// department.
				if(users.size() > 0){
					return new DataContext(sbIds.substring(0, sbIds.length() - 1), 
        					sbNames.substring(0, sbNames.length() - 1), users);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Empty or missing arrays, or any parse failure, end here with a DataContext built from an
		// empty string.
		return new DataContext("");
	}

}
