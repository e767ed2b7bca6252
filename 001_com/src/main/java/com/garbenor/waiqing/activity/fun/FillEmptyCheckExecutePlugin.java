/*
 * Forwards empty-data check requests to the given FillActivity's checkInfoItemEmpty.
 */
package com.garbenor.waiqing.activity.fun;

public class FillEmptyCheckExecutePlugin implements EmptyCheckExecutePlugin{
	
	private FillActivity mActivity;
	
	public FillEmptyCheckExecutePlugin(FillActivity activity){
		mActivity = activity;
	}
	
	@Override
	public void requestCheckEmptyData() {
		mActivity.checkInfoItemEmpty();
	}
}
