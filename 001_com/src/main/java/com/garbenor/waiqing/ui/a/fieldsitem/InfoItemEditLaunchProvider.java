/*
 * Turns a tapped row into an in-place editor. It makes sure the row carries one
 * EditFieldsItemTextWatcher bound to its id, marks the row as editing, and asks the fill activity
 * to redraw it.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.TextWatcher;
import android.view.View;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchInfo;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

/**
 * Tapping an editable row edits it in place: the row shows its edit box, and what is typed
 * becomes the field's value.
 */
public class InfoItemEditLaunchProvider implements FillActivity.InfoItemLaunchProvider{
	
	private FillActivity mActivity;
	
	public InfoItemEditLaunchProvider(FillActivity activity){
		mActivity = activity;
	}

	@Override
	public void onLaunch(InfoItemLaunchInfo li, InfoItem infoItem, View view, FillActivity activity) {
		// Rows that cannot be clicked, or are already editing, are left as they are, so repeated
		// taps add nothing.
		if(!infoItem.canClick() || infoItem.mIsEditing){
			return;
		}
		// The search keeps a row that is launched again from getting a second watcher.
		boolean hasWatcher = false;
		if(infoItem.mEditTextWatchers != null){
			for(TextWatcher tw : infoItem.mEditTextWatchers){
				if(tw instanceof EditFieldsItemTextWatcher){
					hasWatcher = true;
					break;
				}
			}
		}
		if(!hasWatcher){
			infoItem.addEditTextWatcher(new EditFieldsItemTextWatcher(infoItem.getId(), mActivity));
		}
		infoItem.mIsEditing = true;
		// The redraw is what makes the row show its edit box.
		mActivity.notifyInfoItemChanged(infoItem.getId());
	}
}
