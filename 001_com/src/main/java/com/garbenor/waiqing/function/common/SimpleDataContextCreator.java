/*
 * Creator that builds a DataContext from a raw string, passing that same value as both constructor
 * arguments.
 */
package com.garbenor.waiqing.function.common;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.DataContextCreator;

public class SimpleDataContextCreator implements DataContextCreator{

	@Override
	public DataContext createDataContext(String value) {
		return new DataContext(value, value);
	}

}
