package com.garbenor.common.valueloader;

import com.garbenor.core.XApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Fills views of list rows with values that are slow to get: bindView shows a cached value at
 * once, or else shows the view empty and loads the value off the main thread (doInBackground),
 * then shows it in the view if the view still stands for that key.
 */
public abstract class AdapterViewValueLoader<Holder, Key, Result> {
	
	private Map<Key, Result> mCache = new HashMap<Key, Result>();
	private Map<Holder, Key> mMapHolderToKey = new HashMap<Holder, Key>();
	private HashSet<Key> mLoadingKeys = new HashSet<Key>();
	
	/** runs off the main thread */
	protected abstract Result doInBackground(Key key);
	
	public abstract void onUpdateView(Holder holder, Key key, Result result);
	
	/** shows the view while its value is being loaded */
	public void onUpdateEmpty(Holder holder, Key key){
	}
	
	public void bindView(Holder holder, final Key key){
		putHolder(holder, key);
		if(mCache.containsKey(key)){
			onUpdateView(holder, key, mCache.get(key));
			return;
		}
		onUpdateEmpty(holder, key);
		if(mLoadingKeys.add(key)){
			XApplication.runOnBackground(new Runnable() {
				@Override
				public void run() {
					final Result result = doInBackground(key);
					XApplication.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							mLoadingKeys.remove(key);
							addCache(key, result);
							for(Map.Entry<Holder, Key> e : new HashMap<Holder, Key>(mMapHolderToKey).entrySet()){
								if(key.equals(e.getValue())){
									onUpdateView(e.getKey(), key, result);
								}
							}
						}
					});
				}
			});
		}
	}
	
	public void removeBindView(Holder holder){
		removeHolder(holder);
	}
	
	protected void putHolder(Holder holder, Key key){
		mMapHolderToKey.put(holder, key);
	}
	
	protected void removeHolder(Holder holder){
		mMapHolderToKey.remove(holder);
	}
	
	public Result getCache(Key key){
		return mCache.get(key);
	}
	
	public void addCache(Key key, Result result){
		mCache.put(key, result);
	}
	
	public void removeCache(Key key){
		mCache.remove(key);
	}
	
	public void clearCache(){
		mCache.clear();
	}
}
