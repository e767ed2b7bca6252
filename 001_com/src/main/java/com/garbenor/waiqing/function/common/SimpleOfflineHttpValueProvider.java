/*
 * Offline provider that copies a DataContext's id and showString into the properties under two
 * configurable keys.
 */
package com.garbenor.waiqing.function.common;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity.OfflineHttpValueProvider;

public class SimpleOfflineHttpValueProvider implements OfflineHttpValueProvider{
	
	private String mIdKey;
	private String mNameKey;
	
	public SimpleOfflineHttpValueProvider(String idKey,String nameKey){
		mIdKey = idKey;
		mNameKey = nameKey;
	}

	@Override
	public void onBuildOfflineHttpValue(String key, DataContext dataContext,
			Propertys propertys) {
		// Both values are stored as plain strings, each under its own key.
		propertys.put(mIdKey, dataContext.getId());
		propertys.put(mNameKey, dataContext.showString);
	}

	/**
	 * These getters let subclasses reuse the configured key names in their own output.
	 */
	public String getIdKey() {
		return mIdKey;
	}

	public String getNameKey() {
		return mNameKey;
	}

}
