/*
 * Abstract base for value providers that hold another FillDataContextHttpValueProvider in
 * mWrapper, so subclasses can delegate to it.
 */
package com.garbenor.waiqing.function.common;

import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;

public abstract class FillDataContextHttpProviderWrapper implements FillDataContextHttpValueProvider{
	
	protected FillDataContextHttpValueProvider mWrapper;
	
	public FillDataContextHttpProviderWrapper(FillDataContextHttpValueProvider wrapper){
		mWrapper = wrapper;
	}
}
