/*
 * Lets the user write or edit the explanation for one attendance record and submit it. The
 * launcher passes the record's id, its current explanation as default text, and the record itself.
 * Submitting pushes the explain event with id, trimmed text and record. The inner runner posts
 * these to the server and returns the record with its explanation set.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.editactivity.EditActivity;
import com.garbenor.waiqing.ui.ViewEnableTextWatcher;

public class CheckInRecordExplainActivity extends EditActivity{

	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mId = getIntent().getStringExtra("id");
		View vButton = addTextButtonInTitleRight(R.string.submit);
		// Tying the submit button to text changes before setText lets the prefilled explanation
		// set the button's first state.
		mEditText.addTextChangedListener(new ViewEnableTextWatcher(vButton));
		
		mEditText.setText(getIntent().getStringExtra("def"));
		
		mEventManager.registerEventRunner("/attendance/attendance/explain", new FillRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleText = null;
		attribute.mTitleTextStringId = R.string.explain;
	}
	
	public static void launch(Activity activity,CheckInRecord record){
		Intent intent = new Intent(activity,CheckInRecordExplainActivity.class);
		intent.putExtra("id", record.getId());
		intent.putExtra("def", record.explain);
		intent.putExtra("record", record);
		activity.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// Any non-empty text, including the unchanged default, asks for confirmation before
		// leaving; only the positive button closes the screen.
		if(TextUtils.isEmpty(mEditText.getText().toString())){
			super.onBackPressed();
		}else{
			showYesNoDialog(R.string.yes, R.string.no, R.string.dialog_cancel_fill_msg, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								finish();
							}
						}
					});
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String text = SystemUtils.getTrimText(mEditText);
		// Parameter order matters: FillRunner reads the id at index 0 and the text at index 1, and
		// finds the record by its type.
		pushEventSuccessFinish("/attendance/attendance/explain", R.string.toast_fill_success, mId,text,
				getIntent().getSerializableExtra("record"));
	}

	private static class FillRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			String explain = (String) event.getParamAtIndex(1);
			CheckInRecord record = event.findParam(CheckInRecord.class);
			
			RequestParams params = new RequestParams();
			params.add("id", id);
			params.add("explain", explain);
			doPost(event, "/attendance/attendance/explain", params);
			// After the post, the record gets the new text and is returned, so listeners receive
			// the updated record.
			record.explain = explain;
			event.addReturnParam(record);
			event.setSuccess(true);
		}
		
	}
}
