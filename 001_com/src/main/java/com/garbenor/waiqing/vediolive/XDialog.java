/*
 * A custom dialog with a title, a message and two text buttons, built from the xdialog layout; its
 * setters return the dialog so calls can be chained. A button click dismisses the dialog, then
 * calls the given listener with BUTTON_POSITIVE or BUTTON_NEGATIVE. show() adjusts the layout from
 * the text set so far: if one button has no text it is hidden and the other spans the row, and an
 * empty title is hidden.
 */
package com.garbenor.waiqing.vediolive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_videolive.R;

public class XDialog extends Dialog {

	private TextView mTextViewMessage;
	
	private TextView mBtnPositive;
	private TextView mBtnNegative;
	
	private TextView mTextViewTitle;
	
	public XDialog(Context context) {
		// The content view is set first so the findViewById calls below can find the title,
		// message and button views.
		super(context,R.style.dialog);
		setContentView(R.layout.xdialog);
		mTextViewTitle = (TextView)findViewById(R.id.tvTitle);
		mTextViewMessage = (TextView)findViewById(R.id.tvMessage);
		mBtnPositive = (TextView)findViewById(R.id.btnOK);
		mBtnNegative = (TextView)findViewById(R.id.btnCancel);
		// Touching outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
	}
	
	public XDialog setMessage(CharSequence message){
		mTextViewMessage.setText(message);
		return this;
	}
	
	public XDialog setMessage(int messageId){
		mTextViewMessage.setText(messageId);
		return this;
	}
	
	public XDialog setPositiveButton(String text,final DialogInterface.OnClickListener listener){
		mBtnPositive.setText(text);
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener is called; a null listener only
				// closes the dialog.
				dismiss();
				if(listener != null){
					listener.onClick(XDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		return this;
	}
	
	public XDialog setNegativeButton(String text,final DialogInterface.OnClickListener listener){
		mBtnNegative.setText(text);
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onClick(XDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		return this;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		mTextViewTitle.setText(title);
	}
	
	@Override
	public void show() {
		// If both buttons have no text, only this branch runs, so the positive button stays
		// visible at full width.
		if (TextUtils.isEmpty(mBtnNegative.getText())) {
			mBtnNegative.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnPositive.getLayoutParams();
			// Weight 0 with MATCH_PARENT makes the single remaining button span the row instead of
			// sharing weight.
			lp.weight = 0;
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnPositive.setLayoutParams(lp);
			mBtnPositive.setBackgroundResource(R.drawable.selector_btn_round_80h);
			
			View viewBtn = findViewById(R.id.viewBtn);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewBtn.getLayoutParams();
			// A 24 dp top margin, converted to pixels, is used above the single-button row.
			mlp.topMargin = SystemUtils.dipToPixel(getContext(), 24);
			viewBtn.setLayoutParams(mlp);
		} else if (TextUtils.isEmpty(mBtnPositive.getText())) {
			mBtnPositive.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnNegative.getLayoutParams();
			lp.weight = 0;
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnNegative.setLayoutParams(lp);
			mBtnNegative.setBackgroundResource(R.drawable.selector_btn_round_80h);
			
			View viewBtn = findViewById(R.id.viewBtn);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewBtn.getLayoutParams();
			mlp.topMargin = SystemUtils.dipToPixel(getContext(), 24);
			viewBtn.setLayoutParams(mlp);
		}
		
		// The title is checked only at show time, so a title hidden here stays hidden even if
		// setTitle is called later.
		if(TextUtils.isEmpty(mTextViewTitle.getText())){
			mTextViewTitle.setVisibility(View.GONE);
		}else{
			// When there is a title, the message text is set to 16 sp.
			mTextViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		// All layout changes are applied before the window is shown.
		super.show();
	}
}
