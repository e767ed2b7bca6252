/*
 * Base for the app's custom dialogs. The constructor asks subclasses for the layout and the OK and
 * cancel views, and onCreate wires those views to this dialog. A click runs the matching subclass
 * hook, then passes a DialogInterface button code to an optional listener.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

public abstract class BaseDialog extends android.app.Dialog implements View.OnClickListener{
	
	DialogInterface.OnClickListener listener;
	
	Intent mIntent;
	
	protected View mViewXProgressDialog;
	
	protected View mBtnOk,mBtnCancel;
	
	public BaseDialog(Context context) {
		this(context,null);
	}
	
	public BaseDialog(Context context,Intent it) {
		// The content view is set first so that the button hooks can find their views in it. These
		// hooks run before any subclass field initializer, so they must not rely on such fields.
		super(context,R.style.dialog);
		onSetContentView();
		mBtnOk = onCreateBtnOK();
        mBtnCancel = onCreateBtnCancel();
    	mIntent = onSetIntent(it);
	}

	protected abstract void onSetContentView();
	protected abstract View onCreateBtnOK();
	protected abstract View onCreateBtnCancel();
	protected Intent onSetIntent(Intent it){
		return it != null?it:new Intent();
	}
	
	/**
	 * Creates an Intent lazily, only when a subclass's onSetIntent returned null; the default hook
	 * never does.
	 */
	protected Intent getIntent(){
		if ( mIntent == null){
			mIntent = new Intent();
		}
		return mIntent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ( mBtnOk != null){
			mBtnOk.setOnClickListener(this);
		}
		if ( mBtnCancel != null){
			mBtnCancel.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Stays 0 when the view is neither button, and the listener still gets 0. OK gives
		// BUTTON_POSITIVE (-1) and cancel gives BUTTON_NEGATIVE (-2).
		int witch = 0;
		if ( v.equals(mBtnOk)){
			witch = DialogInterface.BUTTON_POSITIVE;
			onBtnOkClicked(v);
		}else if ( v.equals(mBtnCancel)){
			witch = DialogInterface.BUTTON_NEGATIVE;
			onBtnCancleClicked(v);
		}
		if ( listener != null){
			listener.onClick(this, witch);
		}
	}
	
	protected void onBtnOkClicked(View btn){
	}
	protected void onBtnCancleClicked(View btn){
	}
	
	/**
	 * 设置dialog的监听
	 * @param listener
	 */
	public void setOnClickListener(android.content.DialogInterface.OnClickListener listener){
		this.listener = listener;
	}
	
	public void showProgress(){
		showProgress(false);
	}
	
	public void showProgress(boolean bLock){
		if ( mViewXProgressDialog == null){
			// The first call inflates the overlay and adds it over the content, filling the
			// dialog; later calls only show it again.
			mViewXProgressDialog = SystemUtils.inflate(getContext(), R.layout.dialog_progress);
			
			final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			addContentView(mViewXProgressDialog, lp);
		}else{
			mViewXProgressDialog.setVisibility(View.VISIBLE);
		}
		// Locking blocks cancel and hides the overlay after 30000 ms, which re-enables cancel.
		if ( bLock){
			setCancelable(false);
			mViewXProgressDialog.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dissmissProgress();
				}
			}, 30000L);
		}
	}
	
	/**
	 * Needs showProgress to have run first, because the overlay view is created there.
	 */
	public void dissmissProgress(){
		mViewXProgressDialog.setVisibility(View.GONE);
		setCancelable(true);
	}
	
	/**
	 * Slides the dialog in at the bottom, at full width and content height, and returns this for
	 * chaining.
	 */
	public Dialog bottomAnima(){
		Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialog_bottom_anim);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return this;
	}
	
}
