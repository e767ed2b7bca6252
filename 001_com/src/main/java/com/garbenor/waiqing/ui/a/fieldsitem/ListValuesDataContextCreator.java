package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;

import java.util.ArrayList;

/**
 * A list of items of one class under one key, kept as the context's object.
 */
public class ListValuesDataContextCreator implements ValuesDataContextCreator{
	
	private String mKey;
	private Class<?> mItemClass;
	
	public ListValuesDataContextCreator(String key,Class<?> itemClass){
		mKey = key;
		mItemClass = itemClass;
	}

	@Override
	public DataContext createDataContext(Propertys p) {
		ArrayList<?> list = p.getListValue(mKey, mItemClass);
		return new DataContext(mKey, "", list == null ? new ArrayList<Object>() : list);
	}
}
