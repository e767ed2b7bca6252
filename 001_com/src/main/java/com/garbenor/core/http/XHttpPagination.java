package com.garbenor.core.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the next page of a list starts, read from a list reply: "offset" is the offset of the
 * next page and "hasmore" (1 or 0) tells whether there is one. It keeps the reply's fields, so a
 * list event's reply is found as its JSONObject return param.
 */
public class XHttpPagination extends JSONObject {
	
	private final String mOffset;
	protected boolean mHasMore;
	
	public XHttpPagination(String offset,boolean hasMore){
		mOffset = offset;
		mHasMore = hasMore;
	}
	
	public XHttpPagination(JSONObject jo){
		this(jo.optString("offset", ""), "1".equals(jo.optString("hasmore")) || jo.optBoolean("hasmore"));
		for(java.util.Iterator<String> it = jo.keys(); it.hasNext();){
			String key = it.next();
			try{
				put(key, jo.opt(key));
			}catch(JSONException e){
				// a key of the reply can't be other than a string with a value
			}
		}
	}
	
	public String getOffset(){
		return mOffset;
	}
	
	public boolean hasMore(){
		return mHasMore;
	}
}
