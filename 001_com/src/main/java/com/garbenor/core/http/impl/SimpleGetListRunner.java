package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.utils.JsonParseUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Gets a page of a list: posts the event's values, with "offset" when the event carries the
 * XHttpPagination of the page before. Returns the items of the reply's "list" (or the key set),
 * then a list for each key added with addListItemClass, then the reply's XHttpPagination, an object for each class added with
 * addItemClass and the param of each EventReturnParamProvider.
 */
public class SimpleGetListRunner<T> extends SimpleItemBaseRunner {
	
	protected String mJsonListKey = "list";
	
	protected Map<String, Class<?>> mMapKeyToItemClass = new LinkedHashMap<String, Class<?>>();

	protected List<Class<?>> mItemClasses = new ArrayList<Class<?>>();
	
	protected List<EventReturnParamProvider> mReturnParamProviders = new ArrayList<EventReturnParamProvider>();

	public SimpleGetListRunner(String url,Class<?> itemClass) {
		super(url, itemClass);
	}
	
	public SimpleGetListRunner<T> jsonListKey(String key){
		mJsonListKey = key;
		return this;
	}
	
	public SimpleGetListRunner<T> addListItemClass(String key,Class<?> itemClass){
		mMapKeyToItemClass.put(key, itemClass);
		return this;
	}

	/**
	 * Also returns an object of the class built from the whole reply.
	 */
	public SimpleGetListRunner<T> addItemClass(Class<?> itemClass){
		mItemClasses.add(itemClass);
		return this;
	}
	
	public SimpleGetListRunner<T> addEventReturnParamProvider(EventReturnParamProvider p){
		mReturnParamProviders.add(p);
		return this;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = buildParams(event);
		addOffset(rp, event);
		JSONObject jo = doPost(event, getUrl(event), rp);
		if(onHandleReturnParam(event, jo)){
			event.setSuccess(true);
		}
	}
	
	/**
	 * Adds a subclass's own return params right after the items.
	 */
	public void handleExtendItems(Event event,JSONObject jo) throws Exception{
	}

	/**
	 * Adds the return params from the reply.
	 * @return whether the event succeeded
	 */
	protected boolean onHandleReturnParam(Event event,JSONObject jo) throws Exception{
		event.addReturnParam(JsonParseUtils.parseArrays(jo, mJsonListKey, mItemClass));
		handleExtendItems(event, jo);
		for(Map.Entry<String, Class<?>> e : mMapKeyToItemClass.entrySet()){
			event.addReturnParam(JsonParseUtils.parseArrays(jo, e.getKey(), e.getValue()));
		}
		event.addReturnParam(new XHttpPagination(jo));
		for(Class<?> c : mItemClasses){
			event.addReturnParam(JsonParseUtils.buildObject(c, jo));
		}
		for(EventReturnParamProvider p : mReturnParamProviders){
			event.addReturnParam(p.onBuildReturnParam(jo, event));
		}
		return true;
	}
}
