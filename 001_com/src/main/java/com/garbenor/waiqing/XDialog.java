/*
 * Shows a dialog built from its own layout, with title and message text views and two text-view
 * buttons whose setters return the dialog for chaining. Button clicks dismiss the dialog and then
 * report BUTTON_POSITIVE or BUTTON_NEGATIVE to the given listener. Right before display, show()
 * hides empty parts and reshapes the button row.
 */
package com.garbenor.waiqing;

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
import com.garbenor.waiqing_core.R;

public class XDialog extends Dialog{
	
	private TextView mTextViewTitle;
	private TextView mTextViewMessage;
	private TextView mBtnPositive;
	private TextView mBtnNegative;

	public XDialog(Context context) {
		// The view references below depend on the xdialog layout containing these four ids; a
		// missing id leaves a field null and fails at the first setter.
		super(context, R.style.dialog);
		
		setContentView(R.layout.xdialog);
		
		mTextViewTitle = (TextView)findViewById(R.id.tvTitle);
		mTextViewMessage = (TextView)findViewById(R.id.tvMessage);
		mBtnPositive = (TextView)findViewById(R.id.btnOK);
		mBtnNegative = (TextView)findViewById(R.id.btnCancel);
		// Only touches outside are ignored; the default back-key cancel still applies.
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
				// The dialog is dismissed before the listener runs, and a null listener simply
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
	
	/**
	 * Writes into the layout's own title view rather than the window title, so show() can test it
	 * for emptiness.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTextViewTitle.setText(title);
	}
	
	@Override
	public void show() {
		
		// with only one button, stretch it over the full width
		if(TextUtils.isEmpty(mBtnNegative.getText())){
			mBtnNegative.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mBtnPositive.getLayoutParams();
			// Zero weight plus MATCH_PARENT makes the remaining button fill the row instead of
			// sharing weighted space with the hidden one.
			lp.weight = 0;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mBtnPositive.setLayoutParams(lp);
			mBtnPositive.setBackgroundResource(R.drawable.selector_btn_round_80h);
			
			View viewBtn = findViewById(R.id.viewBtn);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)viewBtn.getLayoutParams();
			// The button row gets a 24 dp top margin, converted to pixels for the current density.
			mlp.topMargin = SystemUtils.dipToPixel(getContext(), 24);
			viewBtn.setLayoutParams(mlp);
		}else if(TextUtils.isEmpty(mBtnPositive.getText())){
			mBtnPositive.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mBtnNegative.getLayoutParams();
			lp.weight = 0;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mBtnNegative.setLayoutParams(lp);
			mBtnNegative.setBackgroundResource(R.drawable.selector_btn_round_80h);
			
			View viewBtn = findViewById(R.id.viewBtn);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)viewBtn.getLayoutParams();
			mlp.topMargin = SystemUtils.dipToPixel(getContext(), 24);
			viewBtn.setLayoutParams(mlp);
		}
		
		// Visibility is decided from the text at show time, so setTitle must be called before show
		// for the title to appear.
		if(TextUtils.isEmpty(mTextViewTitle.getText())){
			mTextViewTitle.setVisibility(View.GONE);
		}else{
			// With a title present, the message is set to 16 sp.
			mTextViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		
		super.show();
	}
}
