/*
 * Deserializes objects whose stream names an old class: callers register old-name-to-class pairs
 * with the chainable addOldClassNameToClass before calling readObject. resolveClass then renames
 * each matching descriptor so the parent resolves the registered class.
 */
package com.garbenor.waiqing;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class XDBUpgradeObjectInputStream extends ObjectInputStream{

	private HashMap<String, Class<?>> mMapOldClassNameToClass = new HashMap<String, Class<?>>();
	
	public XDBUpgradeObjectInputStream(InputStream input)
			throws StreamCorruptedException, IOException {
		super(input);
	}
	
	public XDBUpgradeObjectInputStream addOldClassNameToClass(String oldClassName,Class<?> cls){
		mMapOldClassNameToClass.put(oldClassName, cls);
		return this;
	}
	
	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc)
			throws IOException, ClassNotFoundException {
		// Unregistered names pass through unchanged; if the reflective rename fails, the error is
		// printed and the parent resolves the old name.
		Class<?> cls = mMapOldClassNameToClass.get(desc.getName());
		if(cls != null){
			setClassName(desc,cls);
		}
		return super.resolveClass(desc);
	}
	
	// renames the stream descriptor via reflection so the new class is resolved
	private void setClassName(ObjectStreamClass desc,Class<?> cls){
		try {
			Method m = desc.getClass().getDeclaredMethod("setName", String.class);
			m.setAccessible(true);
			m.invoke(desc, cls.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
