package com.garbenor.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DBUtils {
	
	public interface CreateTableSqlProvider{
		public String getCreateTableSql();
	}
	
	public interface TransactionExecutor{
		public void onExecuteTransaction(SQLiteDatabase db);
	}
	
	public static boolean tabbleIsExist(String table,SQLiteDatabase db){
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
		try{
			return c.getCount() > 0;
		}finally{
			c.close();
		}
	}
	
	/**
	 * Inserts the row, first creating the table by the provider's SQL when it does not exist.
	 */
	public static long safeInsert(SQLiteDatabase db,String table,ContentValues cv,CreateTableSqlProvider provider){
		try{
			return db.insertOrThrow(table, null, cv);
		}catch(SQLiteException e){
			if(tabbleIsExist(table, db)){
				throw e;
			}
			db.execSQL(provider.getCreateTableSql());
			return db.insert(table, null, cv);
		}
	}
	
	/**
	 * Runs the executor in a transaction, committed when it returns without an exception.
	 */
	public static void startTransaction(SQLiteDatabase db,TransactionExecutor executor){
		db.beginTransaction();
		try{
			executor.onExecuteTransaction(db);
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
}
