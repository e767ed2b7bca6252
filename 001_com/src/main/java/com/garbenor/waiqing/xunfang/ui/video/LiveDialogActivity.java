/*
 * Runs a window-less activity whose only UI is a yes/no dialog; the dialog's message is the title
 * passed in the launch intent. show() can be called from any thread: it posts to the main thread
 * and starts the activity from the application context with a new task. Yes opens
 * VideoLiveListActivity. Every button press and every dismissal finishes the activity. A repeat
 * launch arrives through onNewIntent and replaces the open dialog.
 */
package com.garbenor.waiqing.xunfang.ui.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.XDialog;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_xunfang.R;

public class LiveDialogActivity extends BaseActivity implements DialogInterface.OnDismissListener,DialogInterface.OnClickListener{

	Dialog dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showRescueDialog(getIntent());
	}

	private void showRescueDialog(Intent intent){
		// The dismiss listener is removed before cancelling so the old dialog's dismissal does not
		// finish the activity that is about to show its replacement.
		if(dialog != null){
			dialog.setOnDismissListener(null);
			dialog.cancel();
		}
		// Reads the same "title" key that buildLaunchBundle writes.
		String title=(String) intent.getSerializableExtra("title");
		// The passed title becomes the dialog's message. An empty string is passed as the dialog
		// title, and because it is non-null setTitle is still called. The icon argument is not
		// used by createYesNoDialog.
		dialog = createYesNoDialog(WUtils.getString( R.string.yes), WUtils.getString(R.string.no),title, 0, "", this);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showRescueDialog(intent);
	}
	
	public Dialog createYesNoDialog(String btn1,String btn2,String message,int iconId,String title,
			DialogInterface.OnClickListener listener){
		XDialog dialog = new XDialog(this);
		dialog.setMessage(message)
			.setPositiveButton(btn1, listener);
		// A null btn2 gives a dialog with only the positive button.
		if(btn2 != null){
			dialog.setNegativeButton(btn2, listener);
		}
		if(title != null){
			dialog.setTitle(title);
		}
		return dialog;
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		// No layout is set, so the dialog is the only thing the user sees.
		ba.mSetContentView = false;
	}
	
	public static void show(final String title) {
		// Posting to the main thread lets background code trigger the dialog, since activities
		// must be started from the UI thread's flow.
		XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				launch(XApplication.getApplication(), title);
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
	public static void launch(Context context,String title) {
		Intent i = buildLaunchIntent(context, LiveDialogActivity.class);
		i.putExtras(buildLaunchBundle(title));
		context.startActivity(i);
	}
	
	public static Intent buildLaunchIntent(Context context,Class<?> clazz){
		Intent i = new Intent(context, clazz);
		// NEW_TASK is required because launch is called with the application context, which is not
		// an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
	
	public static Bundle buildLaunchBundle(String title){
		Bundle b = new Bundle();
		b.putString("title", title);
		return b;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button opens the live list; any other button just closes this
		// activity.
		if(which == DialogInterface.BUTTON_POSITIVE){
			SystemUtils.launchActivity(this, VideoLiveListActivity.class);
		}
		finish();
	}

}
