/*
 * Dialog listener base that runs onBtnClicked only when the reported code equals the index given
 * at construction, for example BUTTON_NEGATIVE (-2).
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.content.DialogInterface;

public abstract class SimpleDialogClickListener implements DialogInterface.OnClickListener{
	
	private int mButtonIndex;
	
	public SimpleDialogClickListener(int btnIndex){
		mButtonIndex = btnIndex;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ( which == mButtonIndex){
			onBtnClicked(dialog);
		}
	}
	
	
	public abstract void onBtnClicked(DialogInterface dialog);
}
