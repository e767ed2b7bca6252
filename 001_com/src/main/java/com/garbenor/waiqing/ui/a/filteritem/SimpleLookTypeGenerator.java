/*
 * Builds the ordered list of look types a screen offers, based on WUtils.getViewType and whether
 * the user is a leader. View type 1 gives All, then Subordinate for leaders. Type 2 gives
 * Subordinate-and-me and Subordinate, for leaders only. Types 4 and 5 give All. Me is always
 * appended last, so a leader at type 1 gets [All, Sub, Me] and any other type gets just [Me]. The
 * setters only change the name or HTTP value of the types created.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleLookTypeGenerator implements LookTypeGenerator{
	
    /**
     * An empty name keeps the default name of the All type. For the HTTP values only null is
     * skipped, so an empty string is still applied.
     */
    private String mAllName;
    private String mAllHttpValue;
    private String mSubHttpValue;
    private String mMeHttpValue;
    
    public SimpleLookTypeGenerator setAllName(String allName){
    	mAllName = allName;
    	return this;
    }
    
    public SimpleLookTypeGenerator setAllHttpValue(String value){
    	mAllHttpValue = value;
    	return this;
    }
    
    public SimpleLookTypeGenerator setSubHttpValue(String value){
    	mSubHttpValue = value;
    	return this;
    }
    
    public SimpleLookTypeGenerator setMeHttpValue(String value){
    	mMeHttpValue = value;
    	return this;
    }
    
	@Override
	public List<LookType> onCreateLookTypes(BaseActivity activity) {
		List<LookType> lts = new ArrayList<LookType>();
		int type = WUtils.getViewType(activity);
		if(type == 1){
			lts.add(createAllLookType());
			if(WQApplication.isLeader()){
				lts.add(createSubLookType());
			}
		}else if(type == 2){
			if(WQApplication.isLeader()){
				lts.add(createSubAndMeLookType());
				lts.add(createSubLookType());
			}
		}else if(type == 4 || type == 5){
			lts.add(createAllLookType());
		}
		// 自己
		lts.add(createMeLookType());
		return lts;
	}
	
	private LookType createAllLookType(){
		LookType ltAll = new LookType.AllLookType();
		if(!TextUtils.isEmpty(mAllName)){
			ltAll.setName(mAllName);
		}
		if(mAllHttpValue != null){
			ltAll.setHttpValue(mAllHttpValue);
		}
		return ltAll;
	}
	
	private LookType createSubAndMeLookType(){
		LookType ltSAndM = new LookType.SubordinateAndMeLookType();
		// Reuses the All HTTP value, since there is no separate setter for this type.
		if(mAllHttpValue != null){
			ltSAndM.setHttpValue(mAllHttpValue);
		}
		return ltSAndM;
	}
	
	private LookType createSubLookType(){
		LookType ltSub = new LookType.SubordinateLookType();
		if(mSubHttpValue != null){
			ltSub.setHttpValue(mSubHttpValue);
		}
		return ltSub;
	}
	
	private LookType createMeLookType(){
		LookType ltMe = new LookType.MeLookType();
		if(mMeHttpValue != null){
			ltMe.setHttpValue(mMeHttpValue);
		}
		return ltMe;
	}

}
