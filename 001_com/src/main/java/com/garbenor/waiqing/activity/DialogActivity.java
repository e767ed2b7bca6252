/*
 * Shows a yes/no dialog inside an activity that has no content view of its own, so code on any
 * thread can raise a prompt. show posts to the main thread handler and calls launch, which starts
 * this activity in a new task with title, content and button labels as intent extras. onCreate
 * reads those extras back and builds the dialog with this activity as its click listener. A button
 * click goes first to registered DialogButtonClickPlugin instances, and the activity finishes when
 * none of them consumes it or when the dialog is dismissed.
 */
package com.garbenor.waiqing.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;

public class DialogActivity extends BaseActivity implements
		DialogInterface.OnDismissListener,DialogInterface.OnClickListener{

	/**
	 * An implementation that returns true consumes the click: later plugins are skipped and the
	 * activity stays open.
	 */
	public static interface DialogButtonClickPlugin extends ActivityBasePlugin{
		public boolean onDialogButtonClick(DialogInterface dialog, int which);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		String yes = getIntent().getStringExtra("yes");
		String no = getIntent().getStringExtra("no");
		
		Dialog d = showYesNoDialog(yes, no, content, 0, title, this);
		// Back presses and outside touches cannot cancel the dialog, so it closes only through a
		// button or a dismissal.
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		// Finishing on dismiss keeps an empty activity from staying on screen after the dialog
		// closes.
		d.setOnDismissListener(this);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		// No title bar and no content view, so the dialog is the only visible UI.
		ba.mHasTitle = false;
		ba.mSetContentView = false;
	}
	
	public static void show(final String title,final String content,final String yes,final String no){
		// Posting to the main thread lets show be called from background threads, since starting
		// the activity happens in the runnable.
		XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				DialogActivity.launch(XApplication.getApplication(), title, content, yes, no);
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
	
	public static void launch(Context context,String title,String content,String yes,String no){
		Intent i = buildLaunchIntent(context,DialogActivity.class);
		i.putExtras(buildLaunchBundle(title, content, yes, no));
		context.startActivity(i);
	}
	
	public static Intent buildLaunchIntent(Context context,Class<?> clazz){
		Intent i = new Intent(context,clazz);
		// NEW_TASK is needed because show passes the application context, which is not an
		// activity, to startActivity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
	
	public static Bundle buildLaunchBundle(String title,String content,String yes,String no){
		Bundle b = new Bundle();
		// These keys must match the ones onCreate reads; a missing value arrives there as null.
		b.putString("title", title);
		b.putString("content", content);
		b.putString("yes", yes);
		b.putString("no", no);
		return b;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Plugins are asked in the order getPlugins returns them, and the first one that returns
		// true stops the loop before finish.
		for(DialogButtonClickPlugin p : getPlugins(DialogButtonClickPlugin.class)){
			if(p.onDialogButtonClick(dialog, which)){
				return;
			}
		}
		finish();
	}
}
