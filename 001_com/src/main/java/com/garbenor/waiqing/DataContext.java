/*
 * A serializable value object holding an id, a start and end time, display text and an optional
 * payload.
 */
package com.garbenor.waiqing;

import android.text.TextUtils;

import java.io.Serializable;

public class DataContext implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String id;
	public long start_time,end_time;
	public String showString;
	public Serializable object;
	
	public DataContext(String id){
		this.id = id;
	}
	
	public DataContext(String id,String showString){
		this.id = id;
		this.showString = showString;
	}
	
	public DataContext(String id,String showString,Serializable object){
		this.id = id;
		this.showString = showString;
		this.object = object;
	}
	
	public DataContext(String id,long start_time,long end_time,String showString){
		this.id = id;
		this.start_time = start_time;
		this.end_time = end_time;
		this.showString = showString;
	}
	
	public String getId(){
		return id;
	}
	
	/**
	 * A shallow copy: the new instance shares the same object reference.
	 */
	public DataContext copy(){
		DataContext result = new DataContext(getId());
		result.start_time = start_time;
		result.end_time = end_time;
		result.showString = showString;
		result.object = object;
		return result;
	}
	
	/**
	 * Two contexts are equal when their start and end times match and their ids match, with null
	 * and empty ids treated as equal. showString and object are ignored, so ("", 0, 0, "A") equals
	 * (null, 0, 0, "B").
	 */
	@Override
	public boolean equals(Object o){
		if(this == o){
			return true;
		}
		if(o == null){
			return false;
		}
		if(o instanceof DataContext){
			DataContext other = (DataContext)o;
			if(start_time == other.start_time
					&& end_time == other.end_time){
				return (TextUtils.isEmpty(id) && TextUtils.isEmpty(other.id)) ? true : TextUtils.equals(id, other.id);
			}
		}
		return false;
	}
	
	
}
