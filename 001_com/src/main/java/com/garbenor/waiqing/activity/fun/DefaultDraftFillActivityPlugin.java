/*
 * Saves and restores a draft of a fill form when a new record is being added. For an empty add
 * whose activity allows drafts, a posted task reads the stored DraftGroup on a background thread
 * and fills only fields that are still empty. While a draft has been read, destroying the activity
 * stores the current values, and submitting deletes the stored draft. If an event fails after that
 * submit, the read flag comes back, so the values are saved again. Drafts are keyed by activity
 * class name, plus the function id when the configuration saves by function.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class DefaultDraftFillActivityPlugin extends ActivityPlugin<FillActivity> 
	implements BaseActivity.OnActivityEventEndPlugin,FillActivity.CheckShowCancelFillDialogPlugin
				,HttpParamActivityPlugin,FillActivity.InitValuePlugin{

	/**
	 * Copied from the activity's mReadDraft on an empty add; false otherwise.
	 */
	private boolean mCanReadDraft;
	/**
	 * Set when a draft load starts, even if no draft is found. deleteDraft clears it.
	 */
	private boolean mHadReadDraft;
	private boolean mWatchEvent;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHadReadDraft){
			DraftGroup dg = new DraftGroup(getDraftGroupId());
			dg.mMapIdToDraft.putAll(mActivity.buildCurrentFindResultData());
			// An empty map writes nothing, so any stored draft stays as it was.
			if(dg.mMapIdToDraft.size() > 0){
				XDB.getInstance().updateOrInsert(dg, true);
			}
		}
	}
	
	@Override
	public boolean onCheckShowCancelFillDialog() {
		// While a draft is in play, leaving never asks for confirmation, because onDestroy saves
		// the values.
		return !mHadReadDraft && mActivity.onCheckFillChange();
	}

	@Override
	public void onInitValue() {
		if(mActivity.isEmptyAdd()){
			mCanReadDraft = mActivity.mReadDraft;
			loadDefaultDraft();
		}
	}

	@Override
	public void onActivityEventEnd(Event event) {
		// The first failed event after a submit restores the read flag, so onDestroy keeps the
		// draft.
		if(!event.isSuccess() && mWatchEvent){
			mWatchEvent = false;
			if(mCanReadDraft){
				this.mHadReadDraft = true;
			}
		}
	}
	
	protected String getDraftGroupId(){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity));
		return fc.isSaveDbByFunId() ? mActivity.getClass().getName() + "_" + fc.getFunId() :
			mActivity.getClass().getName();
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> param) {
		// Only adding, not modifying, removes the draft on submit.
		if(!mActivity.isModify()){
			if(mHadReadDraft){
				deleteDraft();
				mWatchEvent = true;
			}
		}
	}
	
	public void deleteDraft(){
		mHadReadDraft = false;
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().delete(getDraftGroupId(), DraftGroup.class, true);
			}
		});
	}
	
	protected void loadDefaultDraft(){
		mActivity.post(new Runnable() {
			
			@Override
			public void run() {
				if(mCanReadDraft){
					mHadReadDraft = true;
					XApplication.runOnBackground(new Runnable() {
						
						@Override
						public void run() {
							final DraftGroup dg = XDB.getInstance().readById(getDraftGroupId(), DraftGroup.class, true);
							if(dg != null){
								XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
									
									@Override
									public void run() {
										onDraftGroupReaded(dg);
									}
								});
								
							}
						}
					});
				}
			}
		});
	}
	
	private void onDraftGroupReaded(DraftGroup dg){
		for(String id :mActivity.mMapIdToLaunchInfo.keySet()){
			DataContext dc = dg.mMapIdToDraft.get(id);
			// A draft value fills a field only if its id isn't in the activity's ignore list and
			// the field is still empty, so input typed before the read finishes is kept.
			if(dc != null && !mActivity.isIgoneDraftId(id)){
				if(mActivity.checkEmpty(id)){
					mActivity.setDataContextUpdateUI(id, dc);
				}
			}
		}
		mActivity.checkInfoItemEmpty();
	}
	
	private static class DraftGroup extends IDObject {
		
		private static final long serialVersionUID = 1L;
		
		public HashMap<String,DataContext> mMapIdToDraft = new HashMap<String, DataContext>();

		public DraftGroup(String id) {
			super(id);
		}
		
	}

}
