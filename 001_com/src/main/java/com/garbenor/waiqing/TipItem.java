package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

/**
 * A flag kept in the user's database under an id: saved means a tip or tab is to be shown,
 * deleted means not.
 */
public class TipItem extends IDObject{
	private static final long serialVersionUID = 1L;

	public TipItem(String id) {
		super(id);
	}
	
	public static void save(String id){
		XDB.getInstance().updateOrInsert(new TipItem(id), true);
	}
	
	public static TipItem read(String id){
		return XDB.getInstance().readById(id, TipItem.class, true);
	}
	
	public static void delete(String id){
		XDB.getInstance().delete(id, TipItem.class, true);
	}
}
