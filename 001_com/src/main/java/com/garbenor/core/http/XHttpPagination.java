package com.garbenor.core.http;

import org.json.JSONObject;

/**
 * Where the next page of a list starts, read from a list reply: "offset" is the offset of the
 * next page and "hasmore" (1 or 0) tells whether there is one.
 */
public class XHttpPagination {
	
	private final String mOffset;
	protected boolean mHasMore;
	
	public XHttpPagination(String offset,boolean hasMore){
		mOffset = offset;
		mHasMore = hasMore;
	}
	
	public XHttpPagination(JSONObject jo){
		this(jo.optString("offset", ""), "1".equals(jo.optString("hasmore")) || jo.optBoolean("hasmore"));
	}
	
	public String getOffset(){
		return mOffset;
	}
	
	public boolean hasMore(){
		return mHasMore;
	}
}
