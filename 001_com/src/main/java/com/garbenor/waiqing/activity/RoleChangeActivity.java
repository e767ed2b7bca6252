/*
 * Shows a one-button dialog with the role-change message. Any click on the dialog opens the main
 * screen before the base dialog handling runs.
 */
package com.garbenor.waiqing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing_core.R;

public class RoleChangeActivity extends DialogActivity{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.launch(this);
		super.onClick(dialog, which);
	}

	public static void launch(Context context){
		Intent intent = new Intent(context, RoleChangeActivity.class);
		// NEW_TASK is required because launch may be given a context that is not an Activity, such
		// as the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("content", context.getString(R.string.rolechange_dialog_msg));
		intent.putExtra("yes", context.getString(R.string.ok));
		context.startActivity(intent);
	}
}
