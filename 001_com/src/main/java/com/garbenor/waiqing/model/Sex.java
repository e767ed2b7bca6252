/*
 * Represents sex as two shared instances with int values 1 and 2, and compares them by value.
 */
package com.garbenor.waiqing.model;

import java.io.Serializable;

public class Sex implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private final int mValue;
	public static final Sex MALE = new Sex(1);
	public static final Sex FEMALE = new Sex(2);
	
	private Sex(int nValue){
		mValue = nValue;
	}
	
	public static Sex valueOf(int nValue){
		// Every value other than 1 maps to FEMALE; for example, 0 and 3 both give FEMALE.
		return nValue == 1 ? MALE : FEMALE;
	}
	
	public static Sex valueOf(String strValue){
		// Only the exact string "1" gives MALE, so null, "" and "2" all give FEMALE.
		return "1".equals(strValue) ? MALE : FEMALE;
	}
	
	public boolean equals(Object obj){
		if(obj == null)
			return false;
		if(this == obj)
			return true;
		// Compares by value, so a deserialized copy equals its matching constant.
		return (obj instanceof Sex) && getIntValue() == ((Sex)obj).getIntValue();
	}
	
	public int hashCode(){
		return mValue;
	}
	
	public int getIntValue(){
		return mValue;
	}
	
	public String getStringValue(){
		return String.valueOf(mValue);
	}
	
	public String toString(){
		return getStringValue();
	}
}
