/*
 * DraftHandler that keeps a group's drafts in one DraftGroup row of the given XDB table, with one
 * child draft per item class. Save and delete run on a background thread as a read-modify-write of
 * that row. Each then fires Notify_DraftGroupChanged with the group, child id and fun id.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.BaseItem;

import java.util.HashMap;
import java.util.List;

public class DraftGroupHandler implements DraftHandler{
	
	private String mFunId;
	private String mGroupId;
	private String mGroupTableName;
	
	public DraftGroupHandler(String funId,String groupId,String groupTablename){
		mFunId = funId;
		mGroupId = groupId;
		mGroupTableName = groupTablename;
	}
	
	@Override
	public void saveDraft(final Class<? extends BaseItem> clzz, final String id,
			final HashMap<String, String> values) {
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// A missing row starts an empty group, and saving a class that already has a draft
				// replaces it.
				DraftGroup group = (DraftGroup) XDB.getInstance().readById(mGroupTableName, mGroupId,true);
				if ( group == null){
					group = new DraftGroup(mGroupId);
				}
				String draftId = DraftGroup.getChildDraftId(clzz);
				group.addDraft(draftId, new Draft(id,values));
				XDB.getInstance().updateOrInsert(mGroupTableName, group);
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_DraftGroupChanged,
						group,draftId,mFunId);
			}
		});
	}

	@Override
	public void deleteDraft(final Class<? extends BaseItem> clzz, final String id) {
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				DraftGroup group = (DraftGroup) XDB.getInstance().readById(mGroupTableName, mGroupId,true);
				if ( group != null ){
					String draftId = DraftGroup.getChildDraftId(clzz);
					group.removeDraft(draftId);
					// Removing the last child deletes the row instead of storing an empty group.
					if ( group.getDraftCount() == 0 ){
						XDB.getInstance().delete(mGroupTableName, mGroupId,true);
					}else{
						XDB.getInstance().updateOrInsert(mGroupTableName, group,true);
					}
					AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_DraftGroupChanged,
							group,draftId,mFunId);
				}
			}
		});
	}
	
	@Override
	public <T extends BaseItem> List<T> readDrafts(Class<T> clzz) {
		return null;
	}

	public void deleteGroup() {
		WQApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				DraftGroup group = (DraftGroup) XDB.getInstance().readById(mGroupTableName, mGroupId,true);
				if ( group != null){
					// Deletes every child's folder before the row is removed; no change event is
					// fired here.
					group.delete();
					XDB.getInstance().delete(mGroupTableName, mGroupId);
				}
			}
		});
	}
}
