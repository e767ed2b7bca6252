/*
 * Offline provider that stores a selection as JSON id/name arrays. Without a BaseUser list, it
 * pairs the comma-split id and showString values into one array under the user key. With a list,
 * it sorts the entries into a user array and a department array under two keys.
 */
package com.garbenor.waiqing.function.common;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity.OfflineHttpValueProvider;
import com.garbenor.waiqing.model.BaseUser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAndDepartOfflineHttpValueProvider implements OfflineHttpValueProvider{
	
	private String mUidHttpKey,mDeptHttpKey;
	
	private String mIdKey = "id";
	private String mNamekey = "name";
	
	public UserAndDepartOfflineHttpValueProvider(String uidHttpKey,String depatHttpKey){
		mUidHttpKey = uidHttpKey;
		mDeptHttpKey = depatHttpKey;
	}

	@Override
	public void onBuildOfflineHttpValue(String key, DataContext dataContext,
			Propertys propertys) {
		if(dataContext.object == null){
			String ids = dataContext.getId();
			String names = dataContext.showString;
			// Null ids or names, or differing counts, write nothing.
			if(ids != null && names != null){
				String[] splitsId = ids.split(",");
				String[] splitsName = names.split(",");
				if(splitsId.length == splitsName.length){
					JSONArray ja = new JSONArray();
					for(int i=0,count=splitsId.length;i<count;i++){
						try{
							JSONObject jo = new JSONObject();
							jo.put(mIdKey, splitsId[i]);
							jo.put(mNamekey, splitsName[i]);
							ja.put(jo);
						}catch (Exception e) {
							// A failing put stops the loop, but the objects already added are
							// still stored.
							e.printStackTrace();
							break;
						}
					}
					// This branch stores the array as a JSON string, while the list branch below
					// stores the JSONArray objects themselves.
					propertys.put(mUidHttpKey, ja.toString());
				}
			}
		}else{
			// Both arrays are created outside the try, so entries collected before a failed cast
			// or put are still written.
			JSONArray jaUser = new JSONArray();
			JSONArray jaDept = new JSONArray();
			try{
				@SuppressWarnings("unchecked")
				List<BaseUser> list = (List<BaseUser>) dataContext.object;
	    		for(BaseUser bu : list){
	    			// Departments and users get the same id/name object shape; only the target
	    			// array differs.
	    			if(bu.isDept()){
	    				JSONObject jo = new JSONObject();
	    				jo.put(mIdKey, bu.getId());
	    				jo.put(mNamekey, bu.getName());
	    				jaDept.put(jo);
	    			}else{
	    				JSONObject jo = new JSONObject();
	    				jo.put(mIdKey, bu.getId());
	    				jo.put(mNamekey, bu.getName());
	    				jaUser.put(jo);
	    			}
	    		}
			}catch (Exception e) {
				e.printStackTrace();
			}
			propertys.put(mUidHttpKey, jaUser);
			propertys.put(mDeptHttpKey, jaDept);
		}
	}

}
