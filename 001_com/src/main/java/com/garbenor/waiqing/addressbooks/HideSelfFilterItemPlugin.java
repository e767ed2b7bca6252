/*
 * Removes the local user from a list of users in place and returns the same collection. Only the
 * first matching non-department entry is removed; the break leaves any later duplicate.
 */
package com.garbenor.waiqing.addressbooks;

import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.model.BaseUser;

import java.util.Collection;
import java.util.Iterator;

public class HideSelfFilterItemPlugin implements BaseUserMultiLevelActivity.FilterItemsPlugin<BaseUser>{

	@Override
	public Collection<BaseUser> onFilterItems(Collection<BaseUser> items) {
		for(Iterator<BaseUser> i = items.iterator();i.hasNext();){
			BaseUser bu = i.next();
			if(bu.isDept() == false && IMKernel.isLocalUser(bu.getId())){
				i.remove();
				break;
			}
		}
		return items;
	}
}
