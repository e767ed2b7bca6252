package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

import java.util.List;

/**
 * Keeps the items a user used last, per class, in a table of the user's database: oldest first,
 * at most a given number.
 */
public class RecentUseHelper {
	
	public static String getTableName(Class<?> c){
		return "recentuse_" + c.getName().replace('.', '_');
	}
	
	public static <T extends IDObject> List<T> readAll(Class<T> c){
		List<T> items = XDB.getInstance().readAll(getTableName(c), null, true);
		return items;
	}
	
	/**
	 * Puts the item last (a used one moves there), dropping the oldest beyond max.
	 */
	public static void save(IDObject item,int max){
		String tableName = getTableName(item.getClass());
		XDB.getInstance().delete(tableName, item.getId());
		XDB.getInstance().updateOrInsert(tableName, item);
		List<IDObject> items = XDB.getInstance().readAll(tableName, null, true);
		for(int i = 0;items != null && i < items.size() - max;++i){
			XDB.getInstance().delete(tableName, items.get(i).getId());
		}
	}
}
