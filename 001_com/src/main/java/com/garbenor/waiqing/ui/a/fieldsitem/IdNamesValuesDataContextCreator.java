/*
 * Reads a JSON array of user objects under one key and turns it into a DataContext. Its id is the
 * comma-joined ids, its text is the comma-joined names, and its object is a list of BaseUser built
 * from the same entries.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.model.BaseUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An array of users under one key: the ids and the names are joined with commas, and the users
 * are kept as the context's object.
 */
public class IdNamesValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mKey;
	private String mIdKey;
	private String mNameKey;
	
	public IdNamesValuesDataContextCreator(String key){
		this(key, "id", "name");
	}
	
	public IdNamesValuesDataContextCreator(String key,String idKey,String nameKey){
		mKey = key;
		mIdKey = idKey;
		mNameKey = nameKey;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		JSONArray ja = p.getJSONArray(mKey);
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		ArrayList<BaseUser> users = new ArrayList<BaseUser>();
		// A missing array gives empty id and text and an empty user list.
		if(ja != null){
			for(int i = 0;i < ja.length();i++){
				JSONObject jo = ja.optJSONObject(i);
				// Entries that are not objects are skipped and add no comma.
				if(jo == null){
					continue;
				}
				String id = jo.optString(mIdKey);
				String name = jo.optString(mNameKey);
				// A comma goes before every user after the first. For example,
				// [{id:3,name:A},{id:5,name:B}] gives "3,5" and "A,B".
				if(users.size() > 0){
					ids.append(",");
					names.append(",");
				}
				ids.append(id);
				names.append(name);
				BaseUser bu = new BaseUser(id);
				bu.setName(name);
				users.add(bu);
			}
		}
		return new DataContext(ids.toString(), names.toString(), users);
	}
}
