/*
 * Intercepts a FillActivity submit with a yes/no dialog. The message depends on whether the
 * activity is modifying or adding, and the submit resumes only when the positive button is
 * pressed.
 */
package com.garbenor.waiqing.ui;

import android.content.DialogInterface;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing_core.R;

public class SureSubmitDialogSubmitIntercepter extends ActivityPlugin<FillActivity> 
		implements FillActivity.SubmitIntercepter{

	@Override
	public boolean onInterceptSubmit() {
		mActivity.showYesNoDialog(R.string.yes, R.string.no, 
				mActivity.isModify() ? R.string.dialog_modify_prompt : R.string.dialog_add_prompt, 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any other button does nothing here, so the submit is not continued.
						if(which == DialogInterface.BUTTON_POSITIVE){
							mActivity.continueSubmit(SureSubmitDialogSubmitIntercepter.this);
						}
				}
		});
		return true;
	}
}
