package com.garbenor.waiqing.im;

import com.garbenor.core.IDObject;

/**
 * One member of an org group chat, from the group's disco#items reply.
 */
public class OrgGroupMember extends IDObject{

	private static final long serialVersionUID = 1L;

	private String mName;

	public OrgGroupMember(String id,String name){
		super(id);
		mName = name;
	}

	public String getName(){
		return mName;
	}
}
