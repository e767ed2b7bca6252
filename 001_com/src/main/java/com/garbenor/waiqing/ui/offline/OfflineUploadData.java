package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.IDObject;

import java.util.HashMap;

/**
 * A form filled offline: its http values (id under "id") and the error of its last upload.
 */
public class OfflineUploadData extends IDObject{

	private static final long serialVersionUID = 1L;
	
	/**
	 * The value under this key is a JSON array of the names of the values that hold photo paths.
	 */
	public static final String KEY_PicHttpName = "offline_pic_keys";
	
	public HashMap<String, String> mHttpValues;
	public String mUploadError;
	public String mUploadSubError;
	
	public OfflineUploadData(HashMap<String, String> values){
		super(values.get("id"));
		mHttpValues = values;
	}
}
