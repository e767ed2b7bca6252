/*
 * Holds a set of named values in a JSON object, with typed getters that return a default instead
 * of failing and typed setters that overwrite by key. getObject turns a nested JSON object into an
 * instance of a given class and caches it. Every write to the same key drops that cache entry, so
 * a later read rebuilds the instance from the new JSON. Java serialization stores only the JSON
 * text, and a deserialized instance starts with no cache.
 */
package com.garbenor.waiqing;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Propertys implements Serializable{
    
	private static final long serialVersionUID = 1L;
	
	private JSONObject mValues =	new JSONObject();
	/**
	 * Created by addCache on the first successful getObject. It is never serialized, so it is null
	 * after deserialization.
	 */
	private HashMap<String, Object> mCache;
	
	public void clear(){
		mValues = new JSONObject();
		mCache = null;
	}
	
	/**
	 * Merges the other object's values into this one; nested JSON objects and arrays end up shared
	 * between the two rather than copied.
	 */
	public void setValues(Propertys p){
		setValues(p.mValues);
	}
	
	/**
	 * Keys whose value is JSON null are skipped, so they neither overwrite nor remove an existing
	 * value. An exception ends the merge at that key and keeps the keys already copied.
	 */
	public void setValues(JSONObject jo){
	    final Iterator<String> keys = jo.keys();
        try{
            while(keys.hasNext()){
                String key = keys.next();
                if(!jo.isNull(key)){
                    mValues.put(key, jo.get(key));
                    removeCache(key);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        } 
	}
	
	public boolean hasValue(String key){
	    return mValues.has(key);
	}
	
	public String getStringValue(String key){
		String s = null;
		try{
			// Missing or JSON-null keys give null rather than the text "null".
			if(!mValues.isNull(key)){
				s = mValues.getString(key);
			}
		}catch (Exception e) {
		}
		return s;
	}
	
	public long getLongValue(String key){
		// Missing keys and values that cannot be converted both yield 0, so 0 cannot be told apart
		// from absence; use hasValue when that matters.
		long ret = 0;
		try{
			ret = mValues.getLong(key);
		}catch (Exception e) {
		}
		return ret;
	}
	
	public int getIntValue(String key){
		int i = 0;
		try{
			i = mValues.getInt(key);
		}catch (Exception e) {
		}
		return i;
	}
	
	public float getFloatValue(String key){
		float ret = 0;
		try{
			ret = (float)mValues.getDouble(key);
		}catch (Exception e) {
		}
		return ret;
	}
	
	public double getDoubleValue(String key){
		double ret = 0;
		try{
			ret = mValues.getDouble(key);
		}catch (Exception e) {
		}
		return ret;
	}
	
	public boolean getBooleanValue(String key){
		return WUtils.safeGetBoolean(mValues, key);
	}
	
	public <T> T getObject(String key ,Class<T> clazz){
	    // A cached object is returned only when it is an instance of the requested class.
	    // Otherwise the JSON is parsed again, and the new result replaces the cache entry.
	    if(mCache != null){
    		Object obj = mCache.get(key);
    		if(obj != null && clazz.isInstance(obj)){
    			return (T)obj;
    		}
	    }
		
		try {
			JSONObject jo = getJSONObject(key);
			if(jo != null){
		        T t = JsonParseUtils.buildObject(clazz, jo);
				// Later calls with the same key return this same instance, so changes made to it
				// are seen by other callers until the key is written again.
				addCache(key, t);
	            return t;
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return null;
	}
	
	public JSONObject getJSONObject(String key){
		try {
            return JsonParseUtils.getJSONObject(mValues, key);
        } catch (Exception e){
            return null;
        }
	}
	
	public JSONArray getJSONArray(String key){
        try {
            return JsonParseUtils.getJSONArray(mValues, key);
        } catch (Exception e){
            return null;
        }
	}
	
	/**
	 * Returns the backing object itself, so changes made through it skip the cache removal done by
	 * the put methods.
	 */
	public JSONObject getJSONObject(){
		return mValues;
	}
	
	public <T> ArrayList<T> getListValue(String key,Class<T> clazz){
		List<T> temps = JsonParseUtils.parseArrays(mValues,key, clazz);
		ArrayList<T> items;
		// Avoids a copy when the parser already returned an ArrayList; the caller then gets that
		// list itself.
		if(temps instanceof ArrayList){
			items = (ArrayList<T>)temps;
		}else{
			items = new ArrayList<T>(temps);
		}
		return items;
	}
	
	public <T> T toObject(Class<T> clazz){
		T t = null;
		try{
			t = JsonParseUtils.buildObject(clazz, mValues);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
	
	public HashMap<String, String> toMap(){
	    return JsonParseUtils.safePutJsonObjectToMap(null, mValues);
	}
	
	public void put(String key,boolean value){
	    try {
            mValues.put(key, value);
            // Each write drops the cached object for the key, so getObject rebuilds it from the
            // new value.
            removeCache(key);
        } catch (Exception e) {
           e.printStackTrace();
        } 
	}
	
	
	public void put(String key,long value){
		try {
			mValues.put(key, value);
			removeCache(key);
        } catch (Exception e) {
           e.printStackTrace();
        } 
	}
	
	
	public void put(String key,double value){
		try {
			mValues.put(key, value);
			removeCache(key);
        } catch (Exception e) {
           e.printStackTrace();
        } 
	}
	
	public void put(String key,String value){
		try {
			mValues.put(key, value);
			removeCache(key);
        } catch (Exception e) {
           e.printStackTrace();
        } 
	}
	
	public void put(String key,JSONObject value){
		try {
			mValues.put(key, value);
			removeCache(key);
        } catch (Exception e) {
           e.printStackTrace();
        } 
	}
	
	public void put(String key,JSONArray value){
		try {
			mValues.put(key, value);
			removeCache(key);
        } catch (Exception e) {
           e.printStackTrace();
        } 
	}
	
	@Override
	public String toString() {
	    return mValues.toString();
	}
	
	private void addCache(String key,Object value){
	    if(mCache == null){
	        mCache = new HashMap<String, Object>();
	    }
	    mCache.put(key, value);
	}
	
	private void removeCache(String key){
	    if(mCache != null){
	        mCache.remove(key);
	    }
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
        // Only the JSON text is written; the object cache is left out.
        out.writeObject(mValues.toString());
    }

    private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException {
        Object obj = in.readObject();
        try {
            // Stored text that cannot be parsed leaves an empty object instead of failing
            // deserialization.
            mValues = new JSONObject(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            mValues = new JSONObject(); 
        }
    }
    
    public Propertys(){
        this.mValues = new JSONObject();
    }
    
    public Propertys(Map<String, String> map){
        this.mValues = new JSONObject(map);
    }
    
    public Propertys(JSONObject jo){
        // Keeps the given object itself, so later changes through either reference are shared.
        this.mValues = jo;
    }
}
