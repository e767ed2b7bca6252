/*
 * Submit interceptor plugin for FillActivity: it asks the user to confirm with a yes/no dialog
 * before a new record is submitted online without a location description.
 */
package com.garbenor.waiqing.function.common;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.SubmitIntercepter;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class FillEmptyLocationDialogPlugin extends ActivityPlugin<FillActivity>
			implements SubmitIntercepter{
	
	@Override
	public boolean onInterceptSubmit() {
		if(!mActivity.isModify() && !WUtils.isOfflineMode(mActivity) 
				&& TextUtils.isEmpty(mActivity.getLocationDesc())){
			// The positive button resumes the submit through continueSubmit, passing this plugin
			// as the interceptor that held it.
			mActivity.showYesNoDialog(R.string.common_submit_dialog_no_location, new PositveButtonDialogClickListener() {
				
				@Override
				public void onPositiveButtonClicked(DialogInterface dialog) {
					mActivity.continueSubmit(FillEmptyLocationDialogPlugin.this);
				}
			});
			
			// Returning true holds the submit while the dialog is open.
			return true;
		}
		// Editing, offline mode or a present location description let the submit go on at once.
		return false;
	}

}
