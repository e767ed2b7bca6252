/*
 * Holds plan settings and a view type value used by callers.
 */
package com.garbenor.waiqing.model;

public class Auth {
	public boolean mUsePlan = true;
	public int mPlanType;
	private int mViewType;
	
	public void setViewType(int viewType){
		mViewType = viewType;
	}
	public int getViewType(){
		return mViewType;
	}
}
