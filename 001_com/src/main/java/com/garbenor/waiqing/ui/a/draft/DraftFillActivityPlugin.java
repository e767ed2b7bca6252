/*
 * Adds draft support to a FillActivity. For a new form, post-create adds a save-draft tab, plus a
 * delete tab when the intent carries a draft. Saving writes the form values through the activity's
 * DraftHandler; for a new draft it also posts the location to /visit/draft. When a request is
 * built while a draft is open, the draft's location fills in a missing lat, and the draft is
 * deleted when the next event ends successfully.
 */
package com.garbenor.waiqing.ui.a.draft;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class DraftFillActivityPlugin extends ActivityPlugin<FillActivity> 
	implements TabButtonClickActivityPlugin,HttpParamActivityPlugin,BaseActivity.OnActivityEventEndPlugin{
	
	/**
	 * The draft the form was opened with; it is null for a fresh form and in modify mode.
	 */
	private BaseItem mPhotoDraft;
	/**
	 * Set when request params were built from the open draft, so that the next ended event decides
	 * whether to delete it.
	 */
	private boolean mWatchEvent;
	
	public DraftFillActivityPlugin(){
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		AndroidEventManager.getInstance().registerEventRunner("/visit/draft", new SaveDraftLocationRunner());
		
		if(!mActivity.isModify()){
			mPhotoDraft = (BaseItem) mActivity.getIntent().getSerializableExtra("draft");
			
			TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
			adapter.addItem(R.string.save_draft, R.drawable.tab_btn_draft);
			if(mActivity.getIntent().hasExtra("draft")){
				adapter.addItem("draft_delete", R.string.delete, R.drawable.tab_btn_del);
			}
		}
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,
			TabButtonAdapter.TabButtonInfo tbi) {
		boolean bHandle = false;
		// The save tab's id is its label string. A mock location blocks saving, but the click
		// still counts as handled.
		if(tbi.getId().equals(mActivity.getString(R.string.save_draft))){
			if(!mActivity.checkCurrentLocationIsMock()){
				saveDraft();
				Dialog dialog = mActivity.showYesNoDialog(R.string.ok, 0, R.string.save_draft_success, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				});
				// The success dialog can't be cancelled, so closing it means pressing its button,
				// which finishes the activity.
				dialog.setCancelable(false);
			}
			bHandle = true;
		}else if(tbi.getId().equals("draft_delete")){
			WUtils.showDeleteDraftDialog(mActivity, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						deleteDraft();
						mActivity.finish();
					}
				}
			});
			bHandle = true;
		}
		return bHandle;
	}
	
	public void saveDraft(){
		Class<?> clzz = ((FillActivity)mActivity).getDraftClass();
		if(clzz != null){
			DraftHandler dh = mActivity.getDraftHandler();
			// The existing draft's id goes to buildDraftValues and is null for a new draft; the
			// save itself is keyed by getBuildingDraftId.
			String id = mPhotoDraft == null ? null : mPhotoDraft.getId();
			HashMap<String, String> map = ((FillActivity)mActivity).buildDraftValues(clzz, id);
			dh.saveDraft((Class) clzz, mActivity.getBuildingDraftId(), map);
			
			// The location is pushed only for new drafts with a nonzero biz type. For example, biz
			// type 3 posts the location map plus time and biz_type=3.
			if ( mPhotoDraft == null ){
				int Biz_type = mActivity.getBizType();
				if ( Biz_type != 0){
					mActivity.pushEventNoProgress("/visit/draft", Biz_type, WUtils.locationToMapValues(mActivity.getCurrentLocation(), null));
				}
			}
		}
	}
	
	public void deleteDraft(){
		if(mPhotoDraft != null){
			mActivity.getDraftHandler().deleteDraft(mPhotoDraft.getClass(), mPhotoDraft.getId());
		}
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		if(mPhotoDraft != null){
			mWatchEvent = true;
			// The draft's location is used only when params has no lat and the draft's lat is not
			// empty.
			if ( !params.containsKey("lat") && !TextUtils.isEmpty(mPhotoDraft.mPropertys.getStringValue("lat"))){
				WUtils.putLocationValues(params, mPhotoDraft.mPropertys);
			}
		}
	}

	@Override
	public void onActivityEventEnd(Event event) {
		if (mWatchEvent ){
			mWatchEvent = false;
			if (event.isSuccess() ){
				deleteDraft();
			}
		}
	}
	
	private static class SaveDraftLocationRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			// Param 0 is the biz type and the first HashMap param holds the location values; time
			// is sent in seconds. A failed post is printed, and the event is not marked
			// successful.
			String biz_type = event.getParamAtIndex(0).toString();
			RequestParams rp = new RequestParams(event.findParam(HashMap.class));
			rp.put("time", XApplication.getFixSystemTime()/1000);
			rp.put("biz_type", biz_type);
			try {
				doPost(event, "/visit/draft", rp);
				event.setSuccess(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
