package com.garbenor.waiqing;

import android.database.Cursor;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.garbenor.core.db.XDB;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

//reads objects stored in a table named after an old class name,
//deserializes them as the given class with java object stream,
//then deletes the old table
public class XDBUpgradeHandler {

	// table name is the old class name with '.' replaced by '_'
	public static <T> List<T> readAll(String oldClassName, String newTableName,
			Class<?> cls) {
		Cursor c = null;
		ObjectInputStream is = null;
		// A row that can't be read is skipped; the rows before and after it are returned.
		List<T> items = new ArrayList<T>();
		String oldTableName = oldClassName.replace('.', '_');
		try {
			c = XDB.getInstance().readCursor(new XDB.ReadConfig(oldTableName));
			if (c != null && c.moveToFirst()) {
				do {
					try {
						// Each row's "data" column holds one serialized object.
						byte[] datas = c
								.getBlob(c.getColumnIndex("data"));
						is = new XDBUpgradeObjectInputStream(
								new ByteArrayInputStream(datas))
								.addOldClassNameToClass(oldClassName, cls);
						// Unchecked cast: the objects are not checked against T here.
						items.add((T) is.readObject());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			IoUtils.closeSilently(is);
			// The old table is deleted after the read, so rows that could not be read are gone
			// afterwards.
			XDB.getInstance().deleteAll(oldTableName, true);
		}
		return items;
	}
}
