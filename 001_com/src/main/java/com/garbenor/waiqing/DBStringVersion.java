/*
 * Stores a string version under a key through XDB, passing true as the flag argument;
 * readVersionCode returns null when nothing is stored.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

public class DBStringVersion extends IDObject{
	private static final long serialVersionUID = 1L;
	
	public String mVersion;
	
	public DBStringVersion(String id,String v){
		super(id);
		mVersion = v;
	}
	
	public static String readVersionCode(String key){
		DBStringVersion dbv = XDB.getInstance().readById(key, DBStringVersion.class, true);
		return dbv == null ? null : dbv.mVersion;
	}
	
	public static void saveVersionCode(String key,String version){
		XDB.getInstance().updateOrInsert(new DBStringVersion(key, version), true);
	}
	
	public static void deleteVersionCode(String key){
		XDB.getInstance().delete(key, DBStringVersion.class, true);
	}
}
