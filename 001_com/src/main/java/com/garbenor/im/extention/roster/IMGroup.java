/*
 * Holds one group chat's admin and its own copy of the member ids, and answers membership and role
 * questions from them. getMembers returns a fresh copy, so changing that list leaves the group
 * unchanged.
 */
package com.garbenor.im.extention.roster;

import com.garbenor.core.NameObject;
import com.garbenor.im.IMKernel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A group chat of the roster: its name, admin and members.
 */
public class IMGroup extends NameObject{
	
	private static final long serialVersionUID = 1L;
	
	private String mAdmin;
	
	private final List<String> mMembers = new ArrayList<String>();

	public IMGroup(String id,String name,String admin,Collection<String> members) {
		super(id, name);
		mAdmin = admin;
		// A null member collection leaves the group with no members.
		if(members != null){
			mMembers.addAll(members);
		}
	}
	
	public String getAdmin(){
		return mAdmin;
	}
	
	public boolean isSelfAdmin(){
		return IMKernel.isLocalUser(mAdmin);
	}
	
	/**
	 * "1" for the admin, "0" for another member, null for someone else.
	 */
	public String getMemberRole(String userId){
		// The admin check comes before the membership check, so the admin gets "1" even when not
		// listed among the members.
		if(userId != null && userId.equals(mAdmin)){
			return "1";
		}
		return hasMember(userId) ? "0" : null;
	}
	
	public boolean hasMember(String userId){
		return mMembers.contains(userId);
	}
	
	public int getMemberCount(){
		return mMembers.size();
	}
	
	public List<String> getMembers(){
		return new ArrayList<String>(mMembers);
	}
}
