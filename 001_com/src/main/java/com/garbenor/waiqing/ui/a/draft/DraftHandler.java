package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.waiqing.activity.fun.BaseItem;

import java.util.HashMap;
import java.util.List;

/**
 * Keeps the drafts of one kind of record: saves a form's values under a draft id, deletes one
 * and reads them all back as items.
 */
public interface DraftHandler{
	public void saveDraft(Class<? extends BaseItem> itemClass,String id,HashMap<String, String> values);
	public void deleteDraft(Class<? extends BaseItem> itemClass,String id);
	public <T extends BaseItem> List<T> readDrafts(Class<T> itemClass);
}
