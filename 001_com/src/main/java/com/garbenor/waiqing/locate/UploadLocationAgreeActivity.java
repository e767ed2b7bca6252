/*
 * Shows a dialog asking the user to agree to location upload, started through launch with the
 * LocateInfo in the "data" extra.
 */
package com.garbenor.waiqing.locate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbenor.core.Event;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.DialogActivity;
import com.garbenor.waiqing_core.R;

public class UploadLocationAgreeActivity extends DialogActivity{
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Agreeing sends HTTP_AgreeLocus and keeps the dialog open until that event succeeds;
		// declining stops the locate service and passes the same LocateInfo on with
		// Notify_UploadLocation.
		if(which == DialogInterface.BUTTON_POSITIVE){
			pushEvent(WQEventCode.HTTP_AgreeLocus);
		}else{
			LocateManager.stopLocateService();
			mEventManager.runEvent(WQEventCode.Notify_UploadLocation,
								   getIntent().getSerializableExtra("data"));
			finish();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == WQEventCode.HTTP_AgreeLocus){
			if(event.isSuccess()){
				finish();
			}
		}
	}
	
	public static void launch(Context context,LocateInfo li){
		Intent it = new Intent(context, UploadLocationAgreeActivity.class);
		// NEW_TASK is needed because launch may be called with a context that is not an Activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("data", li);
		it.putExtra("title", context.getString(R.string.home_common_dialog_agree_title));
		it.putExtra("content", li.getUploadTimeShow() 
							   + "\n" 
							   + context.getString(R.string.home_common_dialog_agree_msg));
		it.putExtra("yes", context.getString(R.string.approval_agree));
		it.putExtra("no", context.getString(R.string.approval_disagree));
		context.startActivity(it);
	}
}
