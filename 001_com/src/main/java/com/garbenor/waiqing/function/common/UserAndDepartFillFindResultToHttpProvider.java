/*
 * Fill-time provider that writes a selection as comma-joined user ids and department ids under two
 * HTTP keys. Without a BaseUser list on the DataContext, every id from getId() goes to users.
 */
package com.garbenor.waiqing.function.common;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.model.BaseUser;

import java.util.List;

public class UserAndDepartFillFindResultToHttpProvider implements FillDataContextHttpValueProvider{
	
	private String mUidHttpKey;
	private String mDeptHttpKey;
	
	public UserAndDepartFillFindResultToHttpProvider(String uidHttpKey,String depatHttpKey){
		mUidHttpKey = uidHttpKey;
		mDeptHttpKey = depatHttpKey;
	}

	@Override
	public void onBuildFillHttpValue(String key, DataContext dataContext,
			Propertys propertys) {
		StringBuffer sbUser = new StringBuffer();
		StringBuffer sbDepart = new StringBuffer();
		// With no object, the id string is split and re-joined, so the department value stays
		// empty.
		if(dataContext.object == null){
			String[] ids = dataContext.getId().split(",");
    		if(ids != null){
    			for(String id : ids){
    				sbUser.append(id).append(",");
    			}
    		}
		}else{
			// The object is cast to a BaseUser list, and isDept picks the buffer each id goes
			// into.
			@SuppressWarnings("unchecked")
			List<BaseUser> listUser = (List<BaseUser>) dataContext.object;
			for(BaseUser bu : listUser){
				if(bu.isDept()){
					sbDepart.append(bu.getId()).append(",");
				}else{
					sbUser.append(bu.getId()).append(",");
				}
    		}
		}
		// The trailing comma is dropped: users 4 and 9 give "4,9", and an empty buffer yields an
		// empty string.
		propertys.put(mUidHttpKey, ""+(sbUser.length() > 0 ? sbUser.substring(0, sbUser.length() - 1) : ""));	
		propertys.put(mDeptHttpKey, ""+(sbDepart.length() > 0 ? sbDepart.substring(0, sbDepart.length() - 1) : ""));
	}

}
