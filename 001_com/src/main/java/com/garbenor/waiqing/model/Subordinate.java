/*
 * A BaseUser whose own department flag replaces the inherited one in equality, and whose info
 * shows only the duty name.
 */
package com.garbenor.waiqing.model;

public final class Subordinate extends BaseUser{
	private static final long serialVersionUID = 1L;
	
	private boolean isDept; 

	public Subordinate(String id) {
		super(id);
	}
	
	public boolean isDept(){
		return isDept;
	}

	@Override
	public String getInfo(){
		return duty_name;
	}
	
	public void setIsDept(boolean isDept){
		this.isDept = isDept;
	}
}
