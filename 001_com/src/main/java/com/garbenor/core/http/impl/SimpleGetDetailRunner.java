package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * Gets the record whose id is the event's first param; returns the item built from the reply,
 * then the reply.
 */
public class SimpleGetDetailRunner extends SimpleIdRunner {
	
	protected Class<?> mItemClass;

	public SimpleGetDetailRunner(String url,Class<?> itemClass) {
		super(url);
		mItemClass = itemClass;
	}
	
	@Override
	public SimpleGetDetailRunner setIdHttpKey(String key) {
		super.setIdHttpKey(key);
		return this;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doPost(event, getUrl(event), buildIdParams(event));
		Object id = event.getParamAtIndex(0);
		if(id instanceof String && !jo.has("id")){
			jo.put("id", id);
		}
		event.addReturnParam(JsonParseUtils.buildObject(mItemClass, jo));
		event.addReturnParam(jo);
		event.setSuccess(true);
	}
}
