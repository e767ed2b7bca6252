/*
 * Holds the settings that ConfigurationPullToRefreshActivity reads to build its screen: title,
 * empty-list text, background colour, optional tabs and the adapter and load event. Setters return
 * this so they can be chained inside a PullToRefreshConfigurationCreator. The launcher records the
 * creator class in the intent bundle before starting the activity, which then asks that plugin for
 * the configuration.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.app.Activity;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;

import java.util.ArrayList;
import java.util.List;

public final class PullToRefreshConfiguration {

	String mTitle;
	String mNoResultText;
	/**
	 * Flag kept separately because any int, including 0, is a valid colour.
	 */
	boolean mHasBgColor;
	int mBgColor;
	
	/**
	 * Null until the first addTab; an empty or null list means no tab strip.
	 */
	List<Tab> mTabs;
	String mInitTabName;
	/**
	 * When false, tabs whose last returned count is below 1 cannot be clicked.
	 */
	boolean mAllowClickNumberZero = true;
	/**
	 * Parameter name under which the current tab's HTTP value is sent.
	 */
	String mTabHttpKey = "status";
	
	SetBaseAdapter<?> mSetAdapter;
	BaseAdapter mAdapter;
	
	String mEventCode;
	Class<?> mItemClass;
	
	public PullToRefreshConfiguration setTitle(String title){
		mTitle = title;
		return this;
	}
	
	public PullToRefreshConfiguration setNoResultText(String noResult){
		mNoResultText = noResult;
		return this;
	}
	
	public PullToRefreshConfiguration setSetAdapter(SetBaseAdapter<?> adapter){
		mSetAdapter = adapter;
		return this;
	}
	
	public PullToRefreshConfiguration setAdapter(BaseAdapter adapter){
	    mAdapter = adapter;
	    return this;
	}
	
	public PullToRefreshConfiguration setEvent(String eventCode,Class<?> itemClass){
		mEventCode = eventCode;
		mItemClass = itemClass;
		return this;
	}
	
	public PullToRefreshConfiguration setBgColor(int color){
		mHasBgColor = true;
		mBgColor = color;
		return this;
	}
	
	public PullToRefreshConfiguration addTab(int color,String name,String httpValue){
		return addTab(new Tab(color, name, httpValue));
	}
	
	public PullToRefreshConfiguration addTab(Tab tab){
		// Created lazily, so a configuration without tabs keeps the list null.
		if(mTabs == null){
			mTabs = new ArrayList<Tab>();
		}
		mTabs.add(tab);
		return this;
	}
	
	public PullToRefreshConfiguration setInitTab(String name){
		mInitTabName = name;
		return this;
	}
	
	public PullToRefreshConfiguration setAllowClickNumberZero(boolean allow){
	    mAllowClickNumberZero = allow;
	    return this;
	}

	public PullToRefreshConfiguration setTabHttpKey(String key){
	    mTabHttpKey = key;
	    return this;
	}
	
	public static void launchConfigurationActivity(Activity activity,Class<? extends PullToRefreshConfigurationCreator> cls,Bundle b){
		// A null bundle is replaced, so callers may pass null when they have no extras.
		if(b == null){
			b = new Bundle();
		}
		ActivityValueTransfer.addPluginClassName(b, cls);
		SystemUtils.launchActivity(activity, ConfigurationPullToRefreshActivity.class, b);
	}
}
