/*
 * Adds an HTTP parameter chosen by the title menu's current selection, and refreshes the host
 * activity when the selection changes. Each menu item maps to an IdAndName whose id becomes the
 * key and whose name becomes the value.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TitleMenuHelper.OnMenuSelectListener;

import java.util.HashMap;

public class TitleMenuHttpActivityPlugin extends 
		ActivityPlugin<BaseActivity> implements HttpParamActivityPlugin,OnMenuSelectListener{
	
	private TitleMenuHelper mHelper;
	private HashMap<String, IdAndName> mMapHttpValue = new HashMap<String, IdAndName>();
	private IdAndName mDefaultHttpValue;
	
	/**
	 * Takes over the helper's listener list, dropping any listener set earlier.
	 */
	public TitleMenuHttpActivityPlugin(TitleMenuHelper tmh) {
		mHelper = tmh;
		mHelper.setOnMenuSelectListener(this);
	}
	
	public TitleMenuHttpActivityPlugin setDefaultHttpValue(IdAndName idn){
		mDefaultHttpValue = idn;
		return this;
	}
	
	public TitleMenuHttpActivityPlugin addHttpValue(String choiceValue,IdAndName idn){
		mMapHttpValue.put(choiceValue, idn);
		return this;
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		String select = mHelper.getAdapter().getSelectItem();
		// No selection adds nothing, not even the default.
		if(!TextUtils.isEmpty(select)){
			IdAndName idn = mMapHttpValue.get(select);
			if(idn != null){
				values.put(idn.getId(), idn.getName());
			}else{
				// Unmapped items fall back to the default, which never overwrites a key already
				// present in values.
				if(mDefaultHttpValue != null && !values.containsKey(mDefaultHttpValue.getId())){
					values.put(mDefaultHttpValue.getId(), mDefaultHttpValue.getName());
				}
			}
		}
	}

	@Override
	public void OnMenuSelected(String item) {
		// Every RefreshActivityPlugin on the host activity is refreshed.
		for(RefreshActivityPlugin p : ((BaseActivity)mActivity).getPlugins(RefreshActivityPlugin.class)){
			p.onRefresh();
		}
	}

}
