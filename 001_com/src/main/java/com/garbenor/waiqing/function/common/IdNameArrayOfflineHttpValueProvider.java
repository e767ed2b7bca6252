/*
 * Offline provider that pairs a comma-separated id list with a matching name list. It stores them
 * as a JSON array of id/name objects under a single HTTP key.
 */
package com.garbenor.waiqing.function.common;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdNameArrayOfflineHttpValueProvider extends SimpleOfflineHttpValueProvider{
	
	private String mHttpKey;
	
	public IdNameArrayOfflineHttpValueProvider(String httpKey){
		this(httpKey,"id","name");
	}
	
	public IdNameArrayOfflineHttpValueProvider(String httpKey,String idKey,String nameKey){
		super(idKey, nameKey);
		mHttpKey = httpKey;
	}

	@Override
	public void onBuildOfflineHttpValue(String key, DataContext dataContext, Propertys propertys) {
		try{
			// Example with default keys: id "3,7" and showString "Ann,Bob" give
			// [{"id":"3","name":"Ann"},{"id":"7","name":"Bob"}].
			String[] ids = dataContext.getId().split(",");
			String[] names = dataContext.showString.split(",");
			
			// Nothing is written when the counts differ, or when any exception is swallowed below.
			if(ids.length == names.length){
				JSONArray ja = new JSONArray();
				for(int i=0,count=ids.length;i<count;i++){
					JSONObject jo = new JSONObject();
					jo.put(getIdKey(), ids[i]);
					jo.put(getNameKey(), names[i]);
					
					ja.put(jo);
				}
				
				propertys.put(mHttpKey, ja.toString());
			}
		}catch (Exception e) {
		}
		
	}

}
