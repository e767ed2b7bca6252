package com.garbenor.core.http.impl;

import com.garbenor.core.http.XHttpPagination;

import org.json.JSONObject;

/**
 * The paging state of a list reply, kept to ask for the next page.
 */
public class HttpPageParam extends XHttpPagination {

	public HttpPageParam(JSONObject jo) {
		super(jo);
	}
	
	public void setHasMore(boolean hasMore){
		mHasMore = hasMore;
	}
}
