package com.garbenor.waiqing.activity.fun;

/**
 * Told the item id that an id plugin has been registered for.
 */
public interface IdPluginCallback{
	public void pluginRegistered(String id);
}
