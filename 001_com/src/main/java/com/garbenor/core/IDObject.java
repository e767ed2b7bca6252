package com.garbenor.core;

import java.io.Serializable;

/**
 * An object known by its id: two objects of the same class with the same id are equal.
 */
public class IDObject implements IDProtocol, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String mId;
	
	public IDObject(String id){
		mId = id;
	}
	
	@Override
	public String getId(){
		return mId;
	}
	
	public void setId(String id){
		mId = id;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == this){
			return true;
		}
		if(o == null || o.getClass() != getClass()){
			return false;
		}
		IDObject other = (IDObject)o;
		return mId == null ? other.mId == null : mId.equals(other.mId);
	}
	
	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + mId + "]";
	}
}
