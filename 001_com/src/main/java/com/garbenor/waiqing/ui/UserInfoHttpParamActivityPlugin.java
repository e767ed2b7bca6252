/*
 * Adds the local user's id, name and avatar to request parameters under uid, a configurable name
 * key (default "name") and avatar. Existing entries with those keys are overwritten.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class UserInfoHttpParamActivityPlugin implements HttpParamActivityPlugin{

	private String mNameKey = "name";
	
	public UserInfoHttpParamActivityPlugin setNameKey(String key){
		mNameKey = key;
		return this;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		values.put("uid", IMKernel.getLocalUser());
		values.put(mNameKey, WUtils.getSelfName());
		values.put("avatar", WUtils.getSelfAvatar());
	}
}
