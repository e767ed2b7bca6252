/*
 * Finishes the given activity when the dialog reports its positive button; the parent class
 * filters out the other button codes.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.app.Activity;
import android.content.DialogInterface;

public class FinishActivityPositiveButtonDialogClickListener extends PositveButtonDialogClickListener{
	
	protected Activity mActivity;
	
	public FinishActivityPositiveButtonDialogClickListener(Activity activity){
		mActivity = activity;
	}

	@Override
	public void onPositiveButtonClicked(DialogInterface dialog) {
		mActivity.finish();
	}
}
