/*
 * Serializable draft holding an id and a string map of field values, which can be rebuilt into an
 * item through JSON.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class Draft extends IDObject{
	
	private static final long serialVersionUID = 1L;

	HashMap<String, String>	mValues = new HashMap<String, String>();
	
	public Draft(String id, HashMap<String, String> values) {
		super(id);
		// Writes is_draft=1 into the caller's own map, which then becomes the stored map.
		values.put("is_draft", "1");
		mValues = values;
	}

	public HashMap<String, String> getValues(){
		return mValues;
	}
	
	public <T> T toItem(Class<T> clz){
		T item = null;
		try {
			// The map is turned into a JSON object and parsed into clz; any failure is printed and
			// null is returned.
			item = (T) JsonParseUtils.buildObject(clz, WUtils.safePutMapToJsonObject(null, mValues));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
}
