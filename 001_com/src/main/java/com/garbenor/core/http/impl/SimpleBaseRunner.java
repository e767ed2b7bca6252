package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.core.http.XHttpRunner;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;
import java.util.Map;

/**
 * An XHttpRunner for one URL.
 */
public abstract class SimpleBaseRunner extends XHttpRunner {
	
	/**
	 * Gives a return param of its own, built from the reply.
	 */
	public interface EventReturnParamProvider{
		public Object onBuildReturnParam(JSONObject jo,Event event);
	}
	
	protected String mUrl;
	
	public SimpleBaseRunner(String url){
		mUrl = url;
	}
	
	/**
	 * The URL, or the event's code when there is none (codes are often the URL path).
	 */
	protected String getUrl(Event event){
		return mUrl == null ? event.getStringCode() : mUrl;
	}
	
	/**
	 * The values of the event's first HashMap param, and of its RequestParams param.
	 */
	@SuppressWarnings("unchecked")
	protected RequestParams buildParams(Event event){
		RequestParams rp = event.findParam(RequestParams.class);
		if(rp == null){
			rp = new RequestParams();
		}
		HashMap<String, String> values = event.findParam(HashMap.class);
		if(values != null){
			for(Map.Entry<String, String> e : values.entrySet()){
				if(e.getValue() != null){
					rp.put(e.getKey(), e.getValue());
				}
			}
		}
		return rp;
	}
	
	/**
	 * Adds "offset" when the event asks for a next page (it carries the XHttpPagination of the
	 * last page).
	 */
	protected void addOffset(RequestParams params,Event event){
		XHttpPagination p = event.findParam(XHttpPagination.class);
		if(p != null && p.getOffset() != null){
			params.put("offset", p.getOffset());
		}
	}
}
