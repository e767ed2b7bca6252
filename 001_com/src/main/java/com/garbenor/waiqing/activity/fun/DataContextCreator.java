package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.DataContext;

/**
 * Makes a DataContext from one value.
 */
public interface DataContextCreator{
	public DataContext createDataContext(String value);
}
