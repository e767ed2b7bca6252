/*
 * Persists recent chat entries in the "recentchat" SQLite table through XDB write requests.
 * Deletion removes one row by userid, or all rows when no id is given. Saving updates in place and
 * inserts when no row matches, creating the table if it is missing. replaceAll empties the table
 * and reinserts a full list in one transaction, taking unread counts from a separate map. Every
 * path relies on the schema from createTableSql.
 */
package com.garbenor.im.recentchat;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.garbenor.core.db.DBUtils;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.SystemUtils;

import java.util.List;
import java.util.Map;

class RecentChatDBUtils {
	
	public static void deleteRecentChatDb(final String id){
		// Null or empty id means clear the whole table.
		if(TextUtils.isEmpty(id)){
			XDB.getInstance().deleteAll("recentchat", true);
		}else{
			XDB.getInstance().requestWrite(new XDB.WriteExecutor() {
				@Override
				public void onExecuteWrite(SQLiteDatabase db, XDB.CursorHelper ch) throws SQLiteException {
					db.delete("recentchat", "userid=?", new String[]{id});
				}
			}, true);
		}
	}
	
	public static void saveRecentChatDb(final RecentChat rc){
		XDB.getInstance().requestWrite(new XDB.WriteExecutor() {
			@Override
			public void onExecuteWrite(SQLiteDatabase db, XDB.CursorHelper ch) throws SQLiteException {
				ContentValues cv = new ContentValues();
				cv.put("name", rc.getName());
				cv.put("unreadcount", rc.getUnreadMessageCount());
				cv.put("updatetime", rc.getTime());
				cv.put("content", rc.getContent());
				
				// The blob is rewritten only when flagged as changed, otherwise the stored blob
				// stays; the flag is cleared even when serialization fails, so a failed one is not
				// retried.
				if(rc.isExtraObjChanged() && rc.getExtraObj() != null){
					try {
						cv.put("extraobj", SystemUtils.objectToByteArray(rc.getExtraObj()));
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						rc.setExtraObjChanged(false);
					}
				}
				
				try{
					// userid and activitytype are added only for the insert path, so an update
					// never changes a stored activitytype.
					int nRet=db.update("recentchat", cv, "userid=?", new String[]{rc.getId()});
					if(nRet <=0){
						cv.put("userid", rc.getId());
						cv.put("activitytype", rc.getActivityType());
						// safeInsert receives the schema so it has the table definition to hand.
						DBUtils.safeInsert(db, "recentchat", cv, new DBUtils.CreateTableSqlProvider(){
							@Override
							public String getCreateTableSql() {
								return createTableSql();
							}
						});
					}
				}catch(Exception e){
					e.printStackTrace();
					// If the table exists the error is only logged and the entry is not saved; if
					// it is missing, the table is created and the row inserted directly.
					if(!DBUtils.tabbleIsExist("recentchat", db)){
						cv.put("userid", rc.getId());
						cv.put("activitytype", rc.getActivityType());
						db.execSQL(createTableSql());
						db.insert("recentchat", null, cv);
					}
				}
			}
		}, true);
	}
	
	public static void replaceAll(final List<RecentChat> rcs,final Map<String, RecentChat> mapUnreads){
		XDB.getInstance().requestWrite(new XDB.WriteExecutor() {
			@Override
			public void onExecuteWrite(SQLiteDatabase db, XDB.CursorHelper ch) throws SQLiteException {
				if(!DBUtils.tabbleIsExist("recentchat", db)){
					db.execSQL(createTableSql());
				}
				
				// Runs before and outside the transaction below, so the table is already empty
				// when the inserts start.
				db.delete("recentchat", null, null);
				DBUtils.startTransaction(db, new DBUtils.TransactionExecutor() {
					@Override
					public void onExecuteTransaction(SQLiteDatabase db) {
						for(RecentChat rc : rcs){
							ContentValues cv = new ContentValues();
							cv.put("userid", rc.getId());
							cv.put("name", rc.getName());
							cv.put("content", rc.getContent());
							cv.put("activitytype", rc.getActivityType());
							cv.put("updatetime", rc.getTime());
							
							RecentChat unread = mapUnreads.get(rc.getId());
							// Entries absent from mapUnreads get no unreadcount value, leaving the
							// column NULL.
							if(unread != null){
								cv.put("unreadcount", unread.getUnreadMessageCount());
							}
							
							// Unlike saveRecentChatDb, the blob is written whenever an extra
							// object exists, regardless of its changed flag.
							if(rc.getExtraObj() != null){
								try {
									cv.put("extraobj", SystemUtils.objectToByteArray(rc.getExtraObj()));
								} catch (Exception e) {
									e.printStackTrace();
								}finally{
									rc.setExtraObjChanged(false);
								}
							}						
							db.insert("recentchat", null, cv);
						}
					}
				});
			}
		}, true);
	}
	
	public static String createTableSql(){
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append("recentchat").append(" (");
		// userid is the primary key, so a second entry with the same id in rcs fails to insert and
		// db.insert returns -1 for it.
		sb.append("userid").append(" TEXT PRIMARY KEY, ");
		sb.append("name").append(" TEXT, ");
		sb.append("content").append(" TEXT, ");
		sb.append("activitytype").append(" INTEGER, ");
		sb.append("unreadcount").append(" INTEGER, ");
		sb.append("extraobj").append(" BLOB, ");
		sb.append("updatetime").append(" INTEGER");
		sb.append(");");
		return sb.toString();
	}
}
