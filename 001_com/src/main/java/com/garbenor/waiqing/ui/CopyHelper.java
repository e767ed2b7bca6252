/*
 * Makes a TextView copyable: a long press opens a copy dialog for its text. A CharSequence tag, if
 * set, is offered instead of the displayed text. The dialog uses the current activity, or its
 * dialog context when that activity is a BaseActivity.
 */
package com.garbenor.waiqing.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class CopyHelper {

	public static void setCopyable(final TextView tv){
		tv.setBackgroundResource(R.drawable.selector_longclick_comment);
		tv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String text;
				Object tag = tv.getTag();
				// Lets callers attach the text to copy, which can differ from what the view shows.
				if(tag != null && tag instanceof CharSequence){
					text = ((CharSequence)tag).toString();
				}else{
					text = String.valueOf(tv.getText());
				}
				Context c = ActivityLaunchManager.getInstance().getCurrentActivity();
				if(c instanceof BaseActivity){
					c = ((BaseActivity)c).getDialogContext();
				}
				WUtils.showLongClickCopyDialog(c, text);
				// Returns false, so the long press is reported as not consumed.
				return false;
			}
		});
	}
}
