package com.garbenor.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.garbenor.core.IDObject;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.utils.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps IDObjects in SQLite, serialized, one table per kind: a row is (id TEXT PRIMARY KEY,
 * data BLOB). A class's table is its name with '.' replaced by '_'. There are two databases: a
 * common one and one of the logged-in user; the boolean bUser of the methods picks the user's
 * (the common one while no user is known).
 */
public class XDB implements UserInitialListener, UserReleaseListener {
	
	public static final String COMMON_DB_NAME = "xdb_common";
	
	/**
	 * Writes in one go with the database at hand.
	 */
	public interface WriteExecutor{
		public void onExecuteWrite(SQLiteDatabase db,CursorHelper ch) throws SQLiteException;
	}
	
	/**
	 * Reads the objects of the table's rows.
	 */
	public static class CursorHelper{
		
		public Object readObject(Cursor c){
			return deserialize(c.getBlob(c.getColumnIndex("data")));
		}
		
		@SuppressWarnings("unchecked")
		public <T> List<T> readAll(Cursor c){
			List<T> items = new ArrayList<T>();
			if(c != null && c.moveToFirst()){
				do{
					Object o = readObject(c);
					if(o != null){
						items.add((T)o);
					}
				}while(c.moveToNext());
			}
			return items;
		}
	}
	
	/**
	 * What readCursor reads: a table of the user's database, with an optional where clause.
	 */
	public static class ReadConfig{
		final String mTableName;
		String mWhere;
		
		public ReadConfig(String tableName){
			mTableName = tableName;
		}
		
		public ReadConfig setWhere(String where){
			mWhere = where;
			return this;
		}
		
				}
	
	private static XDB sInstance;
	
	public static synchronized XDB getInstance(){
		if(sInstance == null){
			sInstance = new XDB();
			XApplication.addManager(sInstance);
		}
		return sInstance;
	}
	
	public static String getTableName(Class<?> c){
		return c.getName().replace('.', '_').replace('$', '_');
	}
	
	private final CursorHelper mCursorHelper = new CursorHelper();
	
	private String mUser;
	private SQLiteDatabase mUserDB;
	private SQLiteDatabase mCommonDB;
	
	private XDB(){
	}
	
	@Override
	public synchronized void onUserInitial(String user, boolean bAutoLogin) {
		if(!TextUtils.equals(user, mUser)){
			closeUserDB();
			mUser = user;
		}
	}
	
	@Override
	public synchronized void onUserRelease(String user) {
		closeUserDB();
		mUser = null;
	}
	
	private void closeUserDB(){
		if(mUserDB != null){
			mUserDB.close();
			mUserDB = null;
		}
	}
	
	private String getUser(){
		if(mUser != null){
			return mUser;
		}
		return SharedPreferenceDefine.getStringValue("user", null);
	}
	
	/**
	 * The user's database, or the common one while no user is known.
	 */
	protected synchronized SQLiteDatabase getDatabase(boolean bUser){
		String user = bUser ? getUser() : null;
		if(TextUtils.isEmpty(user)){
			if(mCommonDB == null || !mCommonDB.isOpen()){
				mCommonDB = XApplication.getApplication().openOrCreateDatabase(COMMON_DB_NAME, Context.MODE_PRIVATE, null);
			}
			return mCommonDB;
		}
		if(mUserDB == null || !mUserDB.isOpen()){
			mUser = user;
			mUserDB = XApplication.getApplication().openOrCreateDatabase("xdb_" + user.replaceAll("[^\\w@.-]", "_"), Context.MODE_PRIVATE, null);
		}
		return mUserDB;
	}
	
	private static String quote(String table){
		return "\"" + table.replace("\"", "\"\"") + "\"";
	}
	
	private static void createTable(SQLiteDatabase db,String table){
		db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (id TEXT PRIMARY KEY, data BLOB)");
	}
	
	static byte[] serialize(Object o){
		byte[] data = SystemUtils.objectToByteArray(o);
		if(data == null){
			throw new RuntimeException("not serializable: " + o);
		}
		return data;
	}
	
	/**
	 * The object written in data (null data, or data that no longer reads, gives null).
	 */
	public static Object deserialize(byte[] data){
		if(data == null){
			return null;
		}
		try{
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try{
				return ois.readObject();
			}finally{
				ois.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	// ----- write -----
	
	public void updateOrInsert(IDObject item){
		updateOrInsert(getTableName(item.getClass()), item, true);
	}
	
	public void updateOrInsert(IDObject item,boolean bUser){
		updateOrInsert(getTableName(item.getClass()), item, bUser);
	}
	
	public boolean updateOrInsert(String table,IDObject item){
		return updateOrInsert(table, item, true);
	}
	
	/**
	 * Stores the item under its id, replacing what was stored under that id; true when it is stored.
	 */
	public synchronized boolean updateOrInsert(String table,IDObject item,boolean bUser){
		SQLiteDatabase db = getDatabase(bUser);
		createTable(db, table);
		ContentValues cv = new ContentValues();
		cv.put("id", item.getId());
		cv.put("data", serialize(item));
		return db.insertWithOnConflict(quote(table), null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}
	
	public void delete(String table,String id){
		delete(table, id, true);
	}
	
	public synchronized void delete(String table,String id,boolean bUser){
		SQLiteDatabase db = getDatabase(bUser);
		if(DBUtils.tabbleIsExist(table, db)){
			db.delete(quote(table), "id=?", new String[]{id});
		}
	}
	
	public void delete(String id,Class<?> c,boolean bUser){
		delete(getTableName(c), id, bUser);
	}
	
	public void deleteAll(String table,boolean bUser){
		deleteWhere(table, null, bUser);
	}
	
	public void deleteAll(Class<?> c,boolean bUser){
		deleteWhere(getTableName(c), null, bUser);
	}
	
	public synchronized void deleteWhere(String table,String where,boolean bUser){
		SQLiteDatabase db = getDatabase(bUser);
		if(DBUtils.tabbleIsExist(table, db)){
			db.delete(quote(table), where, null);
		}
	}
	
	/**
	 * Runs the writes on the database, in the caller's thread.
	 */
	public synchronized void requestWrite(WriteExecutor we,boolean bUser){
		we.onExecuteWrite(getDatabase(bUser), mCursorHelper);
	}
	
	// ----- read -----
	
	public <T> T readById(String table,String id,boolean bUser){
		List<T> items = read(table, "id=?", new String[]{id}, null, bUser);
		return items.isEmpty() ? null : items.get(0);
	}
	
	public <T> T readById(String id,Class<T> c,boolean bUser){
		return readById(getTableName(c), id, bUser);
	}
	
	/**
	 * The first item the where clause (given SQL) selects, from the user's database.
	 */
	public <T> T readItem(String table,String where){
		List<T> items = read(table, where, null, null, true);
		return items.isEmpty() ? null : items.get(0);
	}
	
	public <T> List<T> readAll(String table,String where,boolean bUser){
		return read(table, where, null, null, bUser);
	}
	
	public <T> List<T> readAll(Class<T> c,boolean bUser){
		return read(getTableName(c), null, null, null, bUser);
	}
	
	/**
	 * The items whose id matches the LIKE pattern.
	 */
	public <T> List<T> readAllIdLike(String table,String pattern,boolean bUser){
		return read(table, "id LIKE ?", new String[]{pattern}, null, bUser);
	}
	
	public <T> List<T> readAllOrderById(String table,String where,boolean bAsc,boolean bUser){
		return read(table, where, null, bAsc ? "id ASC" : "id DESC", bUser);
	}
	
	private synchronized <T> List<T> read(String table,String where,String[] args,String orderBy,boolean bUser){
		SQLiteDatabase db = getDatabase(bUser);
		if(!DBUtils.tabbleIsExist(table, db)){
			return new ArrayList<T>();
		}
		Cursor c = db.query(quote(table), new String[]{"id","data"}, where, args, null, null, orderBy);
		try{
			return mCursorHelper.readAll(c);
		}finally{
			c.close();
		}
	}
	
	/**
	 * The rows (id, data) that the config selects, or null when the table does not exist. The
	 * caller closes the cursor.
	 */
	public synchronized Cursor readCursor(ReadConfig rc){
		SQLiteDatabase db = getDatabase(true);
		if(!DBUtils.tabbleIsExist(rc.mTableName, db)){
			return null;
		}
		return db.query(quote(rc.mTableName), new String[]{"id","data"}, rc.mWhere, null, null, null, null);
	}
}
