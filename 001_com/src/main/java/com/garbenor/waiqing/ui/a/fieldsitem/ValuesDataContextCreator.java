package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;

/**
 * Makes a field's DataContext from the values of a record (a detail, a draft or a modify).
 */
public interface ValuesDataContextCreator{
	public DataContext createDataContext(Propertys p);
}
