package com.garbenor.waiqing.http;

/**
 * Added to an event's params to ask for the cached reply of its code and params (see
 * HttpCacheManager): getInstance gives the cached reply first, getJustReadInstance asks for the
 * cache only (the reply is not cached again).
 */
public class HttpCacheProtocol {
	
	private static final HttpCacheProtocol sInstance = new HttpCacheProtocol(false);
	private static final HttpCacheProtocol sJustReadInstance = new HttpCacheProtocol(true);
	
	public static HttpCacheProtocol getInstance(){
		return sInstance;
	}
	
	public static HttpCacheProtocol getJustReadInstance(){
		return sJustReadInstance;
	}
	
	private final boolean mJustRead;
	
	private HttpCacheProtocol(boolean justRead){
		mJustRead = justRead;
	}
	
	public boolean isJustRead(){
		return mJustRead;
	}
}
