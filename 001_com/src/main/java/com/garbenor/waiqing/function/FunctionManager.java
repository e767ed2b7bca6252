package com.garbenor.waiqing.function;

import com.garbenor.waiqing.WQApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * Holds the plugins registered per function id and finds a function's configuration.
 */
public class FunctionManager{
	
	private static final MultiValueMap<String, FunIdBasePlugin> mMapFunIdToPlugins = 
			new MultiValueMap<String, FunIdBasePlugin>();
	
	public static synchronized void registerFunIdPlugin(String funId,FunIdBasePlugin plugin){
		mMapFunIdToPlugins.put(funId, plugin);
	}
	
	public static synchronized void unregisterFunIdPlugin(String funId,FunIdBasePlugin plugin){
		mMapFunIdToPlugins.removeMapping(funId, plugin);
	}
	
	/**
	 * The plugins of funId that are instances of cls, in registration order; never null.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T> List<T> getFunIdPlugins(String funId,Class<T> cls){
		List<T> list = new ArrayList<T>();
		Collection<FunIdBasePlugin> plugins = mMapFunIdToPlugins.getCollection(funId);
		if(plugins != null){
			for(FunIdBasePlugin plugin : plugins){
				if(cls.isInstance(plugin)){
					list.add((T)plugin);
				}
			}
		}
		return list;
	}
	
	/**
	 * The first plugin of funId that is an instance of cls, or null.
	 */
	public static <T> T getSingleFunIdPlugins(String funId,Class<T> cls){
		List<T> list = getFunIdPlugins(funId, cls);
		return list.isEmpty() ? null : list.get(0);
	}
	
	/**
	 * Null when no function is registered under funId.
	 */
	public static FunctionConfiguration getFunctionConfiguration(String funId){
		FunctionInfo fi = funId == null ? null : WQApplication.getFunctionInfo(funId);
		return fi == null ? null : fi.getFunctionConfiguration();
	}
}
