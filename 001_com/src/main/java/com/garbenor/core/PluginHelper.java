/*
 * Keeps managers once each, by equals, in the order added; getManagers returns those that are
 * instances of a given class or interface, in that order.
 */
package com.garbenor.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of listeners found by the interfaces they implement.
 */
public class PluginHelper<T> {
	
	private final List<T> mManagers = new ArrayList<T>();
	
	public void addManager(T manager){
		if(!mManagers.contains(manager)){
			mManagers.add(manager);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <E> Collection<E> getManagers(Class<E> c){
		List<E> ret = new ArrayList<E>();
		// Each call builds and returns a new list.
		for(T t : new ArrayList<T>(mManagers)){
			if(c.isInstance(t)){
				ret.add((E)t);
			}
		}
		return ret;
	}
}
