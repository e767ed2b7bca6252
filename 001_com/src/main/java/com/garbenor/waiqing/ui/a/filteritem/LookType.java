/*
 * Describes one viewing scope for LookRangeFilterItem: an id, a display name, the value sent to
 * the server and, for some kinds, a staff activity class. Four ready-made kinds are nested here.
 * They differ by id, HTTP value, and which of isAll, isSubordinate and isContainMe return true.
 * Subclasses can add extra request parameters by overriding onAddHttpValues.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.IDObject;
import com.garbenor.waiqing.activity.choose.SubordinateActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class LookType extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only isContainMe is true for this kind.
	 */
	public static class MeLookType extends LookType{
		
		private static final long serialVersionUID = 1L;

		public MeLookType(){
			super("looktype_me",WUtils.getString(R.string.ningde));
			setHttpValue("3");
		}

		@Override
		public boolean isContainMe() {
			return true;
		}
		
	}
	
	/**
	 * isSubordinate and isContainMe are true, while isAll stays false.
	 */
	public static class SubordinateLookType extends LookType implements LookTypeFSHStaffDefaultValueProtocol{
		
		private static final long serialVersionUID = 1L;
		
		public SubordinateLookType(){
			super("looktype_sub", WUtils.getString(R.string.sub_staff));
			setHttpValue("2");
		}

		@Override
		public boolean isSubordinate() {
			return true;
		}

		@Override
		public boolean isContainMe() {
			return true;
		}

		@Override
		public String getDefaultValue() {
			return "0";
		}
		
	}
	
	/**
	 * Overriding only isAll also makes isSubordinate and isContainMe true through the base
	 * defaults.
	 */
	public static class AllLookType extends LookType implements LookTypeFSHStaffDefaultValueProtocol,LookTypeStaffActivityProtocol{

		private static final long serialVersionUID = 1L;
		
		public AllLookType(){
			super("looktype_all",WUtils.getString(R.string.all_staff));
			setHttpValue("1");
			setStaffClass(OrgActivity.class);
		}

		@Override
		public boolean isAll() {
			return true;
		}

		@Override
		public String getDefaultValue() {
			return "-1";
		}

		@Override
		public Class<?> getStaffActivity() {
			return mStaffClass;
		}

		@Override
		public Bundle getStaffActivityBundle() {
			return null;
		}
	}
	
	/**
	 * Sends the same HTTP value as AllLookType, so the two differ in requests only through their
	 * id and extra values; its staff bundle carries the boolean isadd set to true, while
	 * AllLookType's is null.
	 */
	public static class SubordinateAndMeLookType extends LookType implements LookTypeFSHStaffDefaultValueProtocol,LookTypeStaffActivityProtocol{

		private static final long serialVersionUID = 1L;
		
		public SubordinateAndMeLookType(){
			super("looktype_subandme",WUtils.getString(R.string.all));
			setHttpValue("1");
			setStaffClass(SubordinateActivity.class);
		}

		@Override
		public boolean isSubordinate() {
			return true;
		}
		
		@Override
		public boolean isContainMe() {
			return true;
		}

		@Override
		public String getDefaultValue() {
			return "-1";
		}

		@Override
		public Class<?> getStaffActivity() {
			return mStaffClass;
		}

		@Override
		public Bundle getStaffActivityBundle() {
			final Bundle b = new Bundle();
			b.putBoolean("isadd", true);
			return b;
		}
	}
	
	protected String mName;
	protected String mHttpValue;
	protected Class<?> mStaffClass;
	
	public LookType(String id,String name){
		super(id);
		mName = name;
	}
	
	public LookType setName(String name){
		mName = name;
		return this;
	}
	
	public LookType setHttpValue(String value){
	    mHttpValue = value;
	    return this;
	}
	
	public LookType setStaffClass(Class<?> cls){
		mStaffClass = cls;
		return this;
	}
	
	public String getHttpValue(){
		// Falls back to the id when no HTTP value was set; for example, new LookType("x","Name")
		// sends "x".
		return TextUtils.isEmpty(mHttpValue) ? getId() : mHttpValue;
	}
	
	public String getName(){
		return mName;
	}
	
	public boolean isAll(){
		return false;
	}
	
	/**
	 * isSubordinate and isContainMe default to isAll, so a subclass that changes only isAll
	 * changes all three.
	 */
	public boolean isSubordinate(){
		return isAll();
	}
	
	public boolean isContainMe(){
		return isAll();
	}
	
	/**
	 * Hook for extra parameters, called by LookRangeFilterItem right after the main value is put;
	 * it does nothing here.
	 */
	public void onAddHttpValues(HashMap<String, String> values){
		
	}
}
