/*
 * Detailed user profile with contact fields. An empty name falls back to the inherited name, and
 * the info line is built by WUtils.getDeptShow.
 */
package com.garbenor.waiqing.model;

import android.text.TextUtils;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.utils.WUtils;

public final class UserDetail extends BaseUser{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Annotated with two keys, gender and sex, for the same field.
	 */
	@JsonAnnotation(jsonKey="gender,sex")
	public String gender;
	public String dept_id;
	public String code;
	@JsonAnnotation(jsonKey="telephone,landline_number")
	public String telephone;
	public String phone;
	public boolean is_mycontact;

	public UserDetail(String id) {
		super(id);
	}

	@Override
	public String getName(){
		// An empty or null name field falls back to superGetName.
		return TextUtils.isEmpty(name) ? superGetName() : name;
	}

	@Override
	public String getInfo(){
		return WUtils.getDeptShow(dept_name, duty_name);
	}
}
