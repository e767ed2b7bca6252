/*
 * Models a user or department node with display name, department, duty and avatar, plus an
 * optional parent chain used to build a dash-joined path of names. Equality combines the id with
 * the department flag, so a user and a department with the same id are not equal.
 */
package com.garbenor.waiqing.model;

import android.text.TextUtils;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonImplementation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonImplementation(idJsonKey="uid")
public class BaseUser extends PicUrlObject{
	private static final long serialVersionUID = 1L;

	public String	name;
	public String	dept_name;
	public String	duty_name;
	public String	avatar;
	
	public BaseUser mParent;
	
	private boolean is_dept; 

	public BaseUser(String id) {
		super(id);
	}
	 
	@Override
	public String getName(){
		return name;
	}
	
	/**
	 * Returns the inherited name, bypassing the name field; UserDetail uses it as a fallback.
	 */
	public String superGetName(){
		return super.getName();
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o== this){
			return true;
		}
		// o must be an instance of this object's runtime class, and a subclass counts.
		if(o == null || !getClass().isInstance(o)){
			return false;
		}
		BaseUser b = (BaseUser) o;
		return getId().equals(b.getId()) && (isDept() == b.isDept()); 
	}
	
	public int hashCode() {
		// Matches equals by mixing in the department flag; Boolean hashes are 1231 for true and
		// 1237 for false.
		return super.hashCode()*29 + Boolean.valueOf(isDept()).hashCode();
	}

	@Override
	public void setPicUrl(String url) {
		avatar = url;
	}
	@Override
	public String getPicUrl(){
		return avatar;
	}
	
	public String getLevelName(){
		List<String> names = new ArrayList<String>();
		BaseUser p = mParent;
		// Own name is skipped when the direct parent has the same id, so a node listed under
		// itself is not named twice.
		if(p==null || !p.getId().equals(getId())){
			names.add(getName());
		}
		while( p!=null){
			names.add(p.getName());
			p= p.mParent;
		}
		
		StringBuffer sb = new StringBuffer();
		// Names are gathered leaf first, so reversing gives a root-first path. For example A under
		// D under R gives R-D-A; the trailing dash is cut off.
		Collections.reverse(names);
		for(String name : names){
			sb.append(name).append("-");
		}
		return sb.length() > 0 ? sb.substring(0, sb.length()-1) : sb.toString();
	}

	public String getInfo(){
		// Gives "dept-duty" when both are set, otherwise whichever one is non-empty; with an empty
		// duty it returns dept_name even if that is null.
		return TextUtils.isEmpty(duty_name) ? dept_name : 
			   (TextUtils.isEmpty(dept_name) ? duty_name : dept_name + "-"+ duty_name);
	}
	public boolean isDept(){
		return is_dept;
	}

	public void setIsDept(boolean isDept){
		is_dept = isDept;
	}
	
	public int getNum(){
		return 0;
	}
}
