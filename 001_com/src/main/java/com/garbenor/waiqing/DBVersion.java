/*
 * Stores an int version under a key through XDB, and reads return 0 when nothing is stored. The
 * public variants differ only in passing false instead of true as XDB's last argument.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

public class DBVersion extends IDObject{
	private static final long serialVersionUID = 1L;
	
	public int mVersion;
	
	public DBVersion(String id,int version){
		super(id);
		mVersion = version;
	}
	
	public static int readVersionCode(String key){
		DBVersion dbv = XDB.getInstance().readById(key, DBVersion.class, true);
		return dbv == null ? 0 : dbv.mVersion;
	}
	
	public static void saveVersionCode(String key,int version){
		XDB.getInstance().updateOrInsert(new DBVersion(key, version), true);
	}
	
	public static int readPublicVersionCode(String key){
		DBVersion dbv = XDB.getInstance().readById(key, DBVersion.class, false);
		return dbv == null ? 0 : dbv.mVersion;
	}
	
	public static void savePublicVersionCode(String key,int version){
		XDB.getInstance().updateOrInsert(new DBVersion(key, version), false);
	}
}
