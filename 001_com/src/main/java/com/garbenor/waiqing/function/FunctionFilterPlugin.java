package com.garbenor.waiqing.function;

/**
 * Says whether a function is hidden from the user (true) or shown.
 */
public interface FunctionFilterPlugin extends FunIdBasePlugin{
	public boolean isFilterFunction(String funId);
}
