/*
 * Posts an event's HashMap param to the runner's URL as an update and, when an item class is set,
 * returns an item built from the response JSON.
 */
package com.garbenor.waiqing.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleItemBaseRunner;
import com.garbenor.utils.JsonParseUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SimpleModifyRunner extends SimpleItemBaseRunner{

	private String mIdKey = "id";
	
	public SimpleModifyRunner(String url, Class<?> itemClass) {
		super(url, itemClass);
	}
	
	public SimpleModifyRunner setIdKey(String idKey){
		mIdKey = idKey;
		return this;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		@SuppressWarnings("unchecked")
		RequestParams params = new RequestParams(event.findParam(HashMap.class));
		
		JSONObject jo = doPost(event, mUrl, params);
		if(mItemClass != null){
			// When the reply lacks the id key (default "id"), the id from the request params is
			// put in, so the built item still has its id.
			if(!jo.has(mIdKey)){
				jo.put(mIdKey, params.getUrlParams(mIdKey));
			}
			event.addReturnParam(JsonParseUtils.buildObject(mItemClass, jo));
		}
		event.setSuccess(true);
	}
}
