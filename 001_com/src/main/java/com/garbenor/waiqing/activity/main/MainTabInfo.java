package com.garbenor.waiqing.activity.main;

/**
 * A tab of the main screen: the activity it shows, its name and icon, and its place (tabs are
 * shown by ascending order).
 */
public class MainTabInfo {
	
	Class<?>	mActivityClass;
	String		mName;
	int			mIconResId;
	int			mOrder;

	public MainTabInfo(Class<?> activityClass,String name,int iconResId,int order){
		mActivityClass = activityClass;
		mName = name;
		mIconResId = iconResId;
		mOrder = order;
	}
	
	public Class<?> getActivityClass(){
		return mActivityClass;
	}
}
