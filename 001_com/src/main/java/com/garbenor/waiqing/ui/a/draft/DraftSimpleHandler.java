/*
 * Stores drafts as plain field maps in the database, one table per item class with the function id
 * appended when set. Save and delete run on a background thread and then post Notify_AddDraft or
 * Notify_DeleteDraft, which DraftListActivityPlugin applies to the list. Drafts read from storage
 * are tagged with draft_simple set to "1", the flag that list plugin checks before showing its own
 * delete dialog.
 */
package com.garbenor.waiqing.ui.a.draft;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.BaseItem;

import java.util.HashMap;
import java.util.List;

/**
 * 使用普通的字段来处理草稿
 * @see Draft#mValues
 * @see DraftManager#draftToItems(String, Class, List, DraftManager.DraftToItemCallback)
 * @see Draft#toItem(Class)
 * @see #getTableName(Class)
 */
public class DraftSimpleHandler implements DraftHandler{
	
	private String mFunId;
	
	/**
	 * Must be set before saving or reading, because every instance method names its table through
	 * it; returns this for chaining.
	 */
	public DraftSimpleHandler setFunId(String funId){
		mFunId = funId;
		return this;
	}

	@Override
	public void saveDraft(
			final Class<? extends BaseItem> itemClass,final String id,final HashMap<String, String> values) {
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// Writes into the caller's map, so the caller's values also carry the flag.
				values.put("draft_simple", "1");
				Draft d = new Draft(id, values);
				XDB.getInstance().updateOrInsert(getTableName(itemClass), d);
				// The row is already saved, so a failed conversion or event is only printed.
				try{
					AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_AddDraft, d.toItem(itemClass));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void deleteDraft(final Class<? extends BaseItem> itemClass, final String id) {
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().delete(getTableName(itemClass), id, true);
				// Also removes the draft's folder, where DraftPhotoCopyer puts copied photos.
				FileHelper.deleteFolder(DraftManager.getDraftFolder(itemClass, id));
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_DeleteDraft, id);
			}
		});
	}
	
	@Override
	public <T extends BaseItem> List<T> readDrafts(Class<T> itemClass) {
		List<Draft> drafts = XDB.getInstance().readAllOrderById(getTableName(itemClass), null, true, true);
		return DraftManager.draftToItems(getTableName(itemClass), itemClass, drafts, new DraftManager.DraftToItemCallback() {
			
			@Override
			public void onDraftToItem(Draft d) {
				d.mValues.put("draft_simple", "1");
			}
		});
	}
	
	private String getTableName(Class<?> itemClass){
		String table = DraftManager.getTableName(itemClass);
		if(!TextUtils.isEmpty(mFunId)){
			// For example, table T with function id 5 becomes T_5; a null or empty id leaves T.
			table += "_"+mFunId;
		}
		return table;
	}

	/**
	 * Reads the base table without the function-id suffix and returns null when no row has this
	 * id.
	 */
	public static <T> T readDraft(Class<?> itemClass,String id){
		Draft d = (Draft) XDB.getInstance().readById(DraftManager.getTableName(itemClass), id, true);
		return d == null ? null : (T) d.toItem(itemClass);
	}
}
