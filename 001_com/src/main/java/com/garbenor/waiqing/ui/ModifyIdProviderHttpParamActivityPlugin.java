/*
 * Puts the id of the edited item into HTTP parameters under the key given at construction, which
 * is "id" by default. The id comes from the intent's "data" extra when that is an IDObject.
 * Otherwise it comes from the "id" string extra, but only if setJustUseDetail(false) was called,
 * and it may then be null.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.IDObject;
import com.garbenor.waiqing.activity.fun.FillActivity;

import java.io.Serializable;
import java.util.HashMap;

public class ModifyIdProviderHttpParamActivityPlugin extends ActivityPlugin<FillActivity> implements HttpParamActivityPlugin{
	
	private boolean mJustUseDetail = true;
	private String mIdHttpKey;
	
	public ModifyIdProviderHttpParamActivityPlugin(){
		this("id");
	}
	
	public ModifyIdProviderHttpParamActivityPlugin(String key){
		mIdHttpKey = key;
	}
	
	public ModifyIdProviderHttpParamActivityPlugin setJustUseDetail(boolean b){
		mJustUseDetail = b;
		return this;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		// Add id
		Serializable item = mActivity.getIntent().getSerializableExtra("data");
		if(item != null && item instanceof IDObject){
			values.put(mIdHttpKey, ((IDObject)item).getId());
		}else if(!mJustUseDetail){
			String id = mActivity.getIntent().getStringExtra("id");
			values.put(mIdHttpKey, id);
		}
	}
}
