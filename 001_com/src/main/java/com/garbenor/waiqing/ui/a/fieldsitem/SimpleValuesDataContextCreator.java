package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;

/**
 * The value under one key is both the id and the text shown.
 */
public class SimpleValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mKey;
	
	public SimpleValuesDataContextCreator(String key){
		mKey = key;
	}
	
	public String getKey(){
		return mKey;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		String value = p.getStringValue(mKey);
		return new DataContext(value, value);
	}
}
