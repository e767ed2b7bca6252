package com.garbenor.waiqing.xunfang;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garbenor.waiqing.XDialog;
import com.garbenor.waiqing.ui.daka.R;

/**
 * Dialogs of the patrol module.
 */
public class DialogFactory {

	/**
	 * A message with one button that closes it.
	 */
	public static Dialog createMessageDialog(Context context,int messageId){
		XDialog d = new XDialog(context);
		d.setMessage(context.getString(messageId));
		d.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return d;
	}
}
