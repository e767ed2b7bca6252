/*
 * Activity plugin that handles only XHttpExceptions raised for the event code given at
 * construction. It shows the exception message in a one-button dialog whose click finishes the
 * activity. Returning true marks the exception handled; false leaves it unhandled by this plugin.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.content.DialogInterface;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XException;
import com.garbenor.core.http.XHttpException;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ShowXHttpExceptionDialogActivityPlugin extends ActivityPlugin<BaseActivity>
	implements BaseActivity.OnHandleXExceptionPlugin{
	
	private String mEventCode;
	
	public ShowXHttpExceptionDialogActivityPlugin(String eventCode){
		mEventCode = eventCode;
	}

	@Override
	public boolean onHandleXException(Event event, XException e) {
		if(event.isEventCode(mEventCode) && e instanceof XHttpException){
			mActivity.showYesNoDialog(WUtils.getString(R.string.ok), null, e.getMessage(), 0, null, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any button finishes the activity, since which is not checked.
					mActivity.finish();
				}
			});
			return true;
		}
		return false;
	}

}
