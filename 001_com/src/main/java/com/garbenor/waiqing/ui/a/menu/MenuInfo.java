/*
 * An IDObject that also carries a display name; setName returns the same instance so calls can be
 * chained.
 */
package com.garbenor.waiqing.ui.a.menu;

import com.garbenor.core.IDObject;

public class MenuInfo extends IDObject{

	private static final long serialVersionUID = 1L;
	
	CharSequence mName;
	
	public MenuInfo(String id) {
		super(id);
	}
	
	public MenuInfo setName(CharSequence cs){
		mName = cs;
		return this;
	}
	
	public CharSequence getName(){
		return mName;
	}

}
