/*
 * Deletes a comment on an alarm after the user confirms. A click on a view tagged with a Comment
 * opens a yes/no dialog. A positive answer pushes the comment id together with a map holding the
 * alarm id, and DelCommentRunner posts both to "/alarm/index/delComm".
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.content.DialogInterface;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.waiqing.ui.daka.R;

import java.util.HashMap;

public class JQCommentDelPlugin extends ViewEventHandlerPlugin{

	 String mId;

	public JQCommentDelPlugin(String id) {
		this.mId = id;
		
		buildEvent("/alarm/index/delComm", new DelCommentRunner("/alarm/index/delComm"));
	}
	
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Clicks on views with any other tag, or no tag, are ignored.
		if(tag != null && tag instanceof Comment){
			final Comment comment = (Comment)tag;
			mActivity.showYesNoDialog(R.string.dialog_delete_msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						HashMap<String, String> values = new HashMap<String,String>();
						values.put("alarm_id", mId);
						pushEvent(comment.getId(), values);
					}
				}
			});
		}
	}
	
	private static class DelCommentRunner extends SimpleBaseRunner{

		public DelCommentRunner(String url) {
			super(url);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			// Parameter 0 is the comment id. The HashMap parameter supplies "alarm_id", and
			// "comm_id" is added to it in the request.
			String comm_id = (String)event.getParamAtIndex(0);
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			params.add("comm_id", comm_id);
			doPost(event, mUrl, params);
			// Success is marked once doPost returns without throwing.
			event.setSuccess(true);
		}
		
		
	}

}
