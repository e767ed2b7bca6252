/*
 * Keeps a draft list adapter in step with draft events and handles deletion of simple drafts. When
 * attached, it registers for the add and delete notifications. An added item is inserted at index
 * 0 only if it fits the adapter's generic item type, and a deleted id is removed from the adapter.
 * onDeleteData asks the user to confirm and then calls the function's draft handler;
 * DraftSimpleHandler.deleteDraft posts Notify_DeleteDraft when finished, which removes the row
 * here.
 */
package com.garbenor.waiqing.ui.a.draft;

import android.content.DialogInterface;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;

/**
 * @see DraftManager
 */
public class DraftListActivityPlugin extends ActivityPlugin<PullToRefreshActivity> 
		implements BaseActivity.ActivityEventHandler,ListItemActivity.DeleteDataPlugin{
	
	/**
	 * Set at construction; events are ignored when it is null.
	 */
	private SetBaseAdapter mDraftAdapter;
	
	public DraftListActivityPlugin(SetBaseAdapter draftAdapter){
		mDraftAdapter = draftAdapter;
	}

    @Override
    protected void onAttachActivity(PullToRefreshActivity activity) {
        super.onAttachActivity(activity);
        
        activity.registerActivityEventHandlerEx(WQEventCode.Notify_AddDraft, this);
        activity.registerActivityEventHandlerEx(WQEventCode.Notify_DeleteDraft, this);
    }
    
    @Override
    public void onHandleEventEnd(Event event, BaseActivity activity) {
        final int code = event.getEventCode();
        final SetBaseAdapter adapter = mDraftAdapter;
        if(adapter != null){
        	if(code == WQEventCode.Notify_AddDraft){
				Object item = event.getParamAtIndex(0);
				if(item != null){
					boolean bMatch = true;
					// Reads the item type from the adapter's SetBaseAdapter generic parameter; if
					// it cannot be resolved (null), every non-null item is accepted.
					Class<?> adapterItemCls = SystemUtils.getSingleGenericClass(mDraftAdapter.getClass(),SetBaseAdapter.class);
					if(adapterItemCls != null && !adapterItemCls.isInstance(item)){
						bMatch = false;
					}
					if(bMatch){
						adapter.updateOrInsertItem(0, item);
					}
				}
        	}else if(code == WQEventCode.Notify_DeleteDraft){
        		// The first String parameter of the event is taken as the draft id.
        		adapter.removeItemById(event.findParam(String.class));
        	}
        }
    }

	@Override
	public boolean onDeleteData(IDObject item) {
		if(item instanceof BaseItem){
			final BaseItem bi = (BaseItem) item;
			if(bi.isDraft() 
					&& "1".equals(bi.mPropertys.getStringValue("draft_simple"))){
				WUtils.showDeleteDraftDialog(mActivity, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							// The handler comes from the function configuration of the attached
							// activity's function id.
							FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity));
							fc.createDraftHandler().deleteDraft(bi.getClass(), bi.getId());
						}
					}
				});
				// True reports the item as handled here; other items return false and take the
				// default delete path.
				return true;
			}
		}
		return false;
	}
}
