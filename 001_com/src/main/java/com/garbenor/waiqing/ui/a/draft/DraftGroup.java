/*
 * Serializable group of drafts keyed by child id, which is the item class name from
 * getChildDraftId. Removing a draft also deletes its DraftManager folder. toItem loads the key as
 * a class to rebuild that draft's item.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.core.IDObject;
import com.garbenor.utils.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DraftGroup extends IDObject{

	private static final long serialVersionUID = 1L;
	
	private HashMap<String, Draft> mMapIdToDraft = new HashMap<String, Draft>();
	
	public DraftGroup(String id) {
		super(id);
	}
	
	public int getDraftCount(){
		return mMapIdToDraft.size();
	}
	
	public Draft getDraft(String class_Id){
		return mMapIdToDraft.get(class_Id);
	}
	
	public void addDraft(String class_Id,Draft draft){
		mMapIdToDraft.put(class_Id, draft);
	}
	
	public void removeDraft(String class_id_name){
		Draft draft = mMapIdToDraft.remove(class_id_name);
		if ( draft != null){
			FileHelper.deleteFolder(DraftManager.getDraftFolder(class_id_name, draft.getId()));
		}
	}
	
	public void delete(){
		// The keys are copied first because removeDraft changes the map during the loop.
		ArrayList<String> keys = new ArrayList<String>(mMapIdToDraft.keySet());
		for (String class_id_name : keys) {
			removeDraft(class_id_name);
		}
	}
	
	public <T> T toItem(String class_id_name){
		Class<?> clzz;
		Draft draft = mMapIdToDraft.get(class_id_name);
		if(draft != null){
			try {
				// The key must be a class name that can be loaded; otherwise the error is printed
				// and null is returned.
				clzz = Class.forName(class_id_name);
				return (T) draft.toItem(clzz);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static String getChildDraftId(Class<?> clzz){
		return clzz.getName();
	}
}
