package com.garbenor.waiqing.http;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.XHttpPagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps, in memory, the last successful reply (the return params) of the event codes registered
 * here, by code and params. An event of such a code that carries an HttpCacheProtocol gets the
 * cached return params first, and a CacheInfo saying whether there were any.
 */
public class HttpCacheManager implements EventManager.OnEventRunner,EventManager.OnEventListener{
	
	public static enum CacheType{
		Normal
	}
	
	private static HttpCacheManager instance = new HttpCacheManager();
	
	public static HttpCacheManager getInstance(){
		return instance;
	}
	
	private final HashMap<String, CacheType> mMapCodeToType = new HashMap<String, CacheType>();
	private final HashMap<String, List<Object>> mMapKeyToReturnParams = new HashMap<String, List<Object>>();
	
	private HttpCacheManager(){
	}
	
	public synchronized void registerCacheHttpEventCode(String eventCode,CacheType type){
		if(!mMapCodeToType.containsKey(eventCode)){
			mMapCodeToType.put(eventCode, type);
			AndroidEventManager.getInstance().registerEventRunner(eventCode, this);
			AndroidEventManager.getInstance().addEventListener(eventCode, this);
		}
	}
	
	/**
	 * The code and the params that tell one request from another (not the cache request itself
	 * nor the page of a load-more).
	 */
	private static String buildKey(Event event){
		StringBuilder sb = new StringBuilder(event.getStringCode());
		for(int i = 0;i < MaxParams;++i){
			Object o = event.getParamAtIndex(i);
			if(!(o instanceof HttpCacheProtocol) && !(o instanceof XHttpPagination)){
				sb.append('|').append(o);
			}
		}
		return sb.toString();
	}
	
	/** How many of an event's params (and return params) are looked at. */
	private static final int MaxParams = 16;

	@Override
	public void onEventRun(Event event) throws Exception {
		if(event.findParam(HttpCacheProtocol.class) != null){
			List<Object> cached;
			synchronized (this) {
				cached = mMapKeyToReturnParams.get(buildKey(event));
			}
			if(cached != null){
				for(Object o : cached){
					event.addReturnParam(o);
				}
			}
			event.addReturnParam(new CacheInfo(cached != null));
			if(cached != null){
				event.setSuccess(true);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		HttpCacheProtocol p = event.findParam(HttpCacheProtocol.class);
		if(event.isSuccess() && (p == null || !p.isJustRead()) && event.findParam(XHttpPagination.class) == null){
			List<Object> params = new ArrayList<Object>();
			Object o;
			for(int i = 0;i < MaxParams && (o = event.getReturnParamAtIndex(i)) != null;++i){
				if(!(o instanceof CacheInfo)){
					params.add(o);
				}
			}
			synchronized (this) {
				mMapKeyToReturnParams.put(buildKey(event), params);
			}
		}
	}
}
