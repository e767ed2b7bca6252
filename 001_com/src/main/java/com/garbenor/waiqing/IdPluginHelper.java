/*
 * Keeps plugins registered under string ids and answers lookups by id and type from a cache keyed
 * on both. Any change to the registrations clears the whole cache, and all methods are
 * synchronized on the helper.
 */
package com.garbenor.waiqing;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.collections4.map.MultiValueMap;

public class IdPluginHelper<BaseInterface> {

	private MultiValueMap<String, BaseInterface> mRegisteredMapIdToPlugins = new MultiValueMap<String, BaseInterface>();
	private MultiKeyMap<Object, Collection<?>> mRegisteredCacheIdPlugins = new MultiKeyMap<Object, Collection<?>>();
	
	/**
	 * A plugin already registered under the same id is ignored, and so is a null plugin.
	 */
	public final synchronized void registerIdPlugin(String id,BaseInterface plugin){
		if(plugin != null && !mRegisteredMapIdToPlugins.containsValue(id, plugin)){
			mRegisteredMapIdToPlugins.put(id, plugin);
			mRegisteredCacheIdPlugins.clear();
		}
	}
	
	public final synchronized void unregisterIdPlugin(String id,BaseInterface plugin){
		if(plugin != null && mRegisteredMapIdToPlugins.removeMapping(id, plugin)){
			mRegisteredCacheIdPlugins.clear();
		}
	}
	
	@SuppressWarnings("unchecked")
	public final synchronized <T extends BaseInterface> Collection<T> getIdPlugins(String id,Class<T> cls){
		@SuppressWarnings("rawtypes")
		Collection plugins = mRegisteredCacheIdPlugins.get(id,cls);
		if(plugins == null){
			plugins = new ArrayList<T>();
			mRegisteredCacheIdPlugins.put(id, cls, plugins);
			
			Collection<?> registedPlugins = mRegisteredMapIdToPlugins.getCollection(id);
			if(registedPlugins != null && registedPlugins.size() > 0){
				for(Object plugin : registedPlugins){
					if(cls.isInstance(plugin)){
						plugins.add(plugin);
					}
				}
			}
		}
		return plugins;
	}
}
