package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;

/**
 * The id under one key and the text shown under another, e.g. "type" and "typename".
 */
public class TwoParamValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mIdKey;
	private String mNameKey;
	
	public TwoParamValuesDataContextCreator(String idKey,String nameKey){
		mIdKey = idKey;
		mNameKey = nameKey;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		return new DataContext(p.getStringValue(mIdKey), p.getStringValue(mNameKey));
	}
}
