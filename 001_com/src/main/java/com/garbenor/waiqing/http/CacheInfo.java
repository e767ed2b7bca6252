package com.garbenor.waiqing.http;

/**
 * Says whether an event that asked for the cache (HttpCacheProtocol) found a cached reply.
 */
public class CacheInfo {
	
	public final boolean hasCache;
	
	public CacheInfo(boolean hasCache){
		this.hasCache = hasCache;
	}
}
