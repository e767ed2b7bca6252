package com.garbenor.im.extention.roster;

import com.garbenor.core.NameObject;

/**
 * An entry of the roster that is no group chat: in this app an org group (department) the user
 * belongs to.
 */
public class IMContact extends NameObject{
	
	private static final long serialVersionUID = 1L;

	public IMContact(String id,String name) {
		super(id, name);
	}
}
