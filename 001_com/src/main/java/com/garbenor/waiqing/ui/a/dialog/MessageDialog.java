/*
 * Message dialog whose text is set by chained setMessage calls; its close button is wired as
 * BaseDialog's cancel view and dismisses it.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing_core.R;

public class MessageDialog extends BaseDialog{

	public MessageDialog(Context context) {
		super(context);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.common_dialog_message);
	}

	public MessageDialog setMessage(int resStr){
		// Resolves the string resource and hands the text to the CharSequence overload.
		return setMessage(getContext().getString(resStr));
	}
	
	public MessageDialog setMessage(CharSequence charSequence){
		TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setText(charSequence);
		return this;
	}
	
	@Override
	protected View onCreateBtnOK() {
		return null;
	}
	
	@Override
	protected View onCreateBtnCancel() {
		return findViewById(R.id.btnClose);
	}

	@Override
	protected void onBtnCancleClicked(View btn) {
		super.onBtnCancleClicked(btn);
		dismiss();
	}
}
