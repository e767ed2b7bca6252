/*
 * Posts an event's HashMap param to the runner's URL and returns the response JSON, plus an item
 * built from it when an item class is set. With useParamSetValue on, the sent values and values
 * filled in by the registered plugins are merged into the JSON before the item is built. In that
 * case the item also carries fields the request sent.
 */
package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleItemBaseRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SimpleAddRunner extends SimpleItemBaseRunner{

	private boolean mUseParamSetValue;
	
	private List<HttpParamActivityPlugin> mSetValuePlugins;
	
	public SimpleAddRunner(String url, Class<?> itemClass) {
		super(url, itemClass);
	}
	
	public SimpleAddRunner useParamSetValue(boolean use){
		mUseParamSetValue = use;
		return this;
	}
	
	public SimpleAddRunner addSetValuePlugin(HttpParamActivityPlugin ap){
		if(mSetValuePlugins == null){
			// Created on first add; null means no plugins, which the run checks for.
			mSetValuePlugins = new ArrayList<HttpParamActivityPlugin>();
		}
		mSetValuePlugins.add(ap);
		return this;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		@SuppressWarnings("unchecked")
		HashMap<String, String> values = event.findParam(HashMap.class);
		RequestParams params = new RequestParams(values);
		
		JSONObject jo = doPost(event, mUrl, params);
		if(mItemClass != null){
			if(mUseParamSetValue){
				WUtils.safePutMapToJsonObject(jo, values);
				if(mSetValuePlugins != null){
					// Plugins fill a fresh map, so their values go only into the returned JSON and
					// item, never into the request already sent.
					HashMap<String, String> temp = new HashMap<String, String>();
					for(HttpParamActivityPlugin ap : mSetValuePlugins){
						ap.onAddHttpParam(temp);
					}
					WUtils.safePutMapToJsonObject(jo, temp);
				}
			}
			// The item is built after the merges, and the raw JSON is returned as a second param.
			event.addReturnParam(JsonParseUtils.buildObject(mItemClass, jo));
		}
		event.addReturnParam(jo);
		event.setSuccess(true);
	}
}
