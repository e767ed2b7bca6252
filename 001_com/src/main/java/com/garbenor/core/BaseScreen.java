/*
 * Declares what an activity's base screen offers its callers: the title bar's parts, building and
 * adding buttons at the title bar's right with margins the implementation chooses, a progress
 * dialog whose text and focusability can be changed, a fail view with its text, a network error
 * tip, a cover layer and yes/no dialogs. Only signatures are here; how each view is built and
 * placed is up to the implementing class.
 */
package com.garbenor.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * What an activity shows around its content: the title bar, the progress view, the fail view and
 * dialogs.
 */
public interface BaseScreen {
	
	public BaseActivity.BaseAttribute getBaseAttribute();
	
	public boolean hasTitle();
	
	public RelativeLayout getViewTitle();
	
	public TextView getTextViewTitle();
	
	public View getButtonBack();
	
	public View getViewTitleRight();
	
	public View onCreateTitleBackButton();
	
	public RelativeLayout.LayoutParams onCreateBackButtonLayoutParams();
	
	public View createTitleRightTextButton(int textId);
	
	public View createTitleRightImageButton(int resId);
	
	public int getTitleRightTextButtonRightMargin();
	
	public int getTitleRightTextButtonTopMargin();
	
	public int getTitleRightImageButtonRightMargin();
	
	public int getTitleRightImageButtonTopMargin();
	
	public View addTextButtonInTitleRight(int textId);
	
	public View addImageButtonInTitleRight(int resId);
	
	public void showXProgressDialog(String text);
	
	public void setXProgressText(String text);
	
	public void setIsXProgressFocusable(boolean bFocus);
	
	public void dismissXProgressDialog();
	
	public void dismissAllXProgressDialog();
	
	public void showFailView();
	
	public void hideFailView();
	
	public void setFailText(String text);
	
	public void showNetworkErrorTip();
	
	public FrameLayout addCoverView();
	
	/**
	 * Each overload returns the Dialog it shows, so the caller can keep it and dismiss it later.
	 */
	public Dialog showYesNoDialog(int messageId,DialogInterface.OnClickListener listener);
	
	public Dialog showYesNoDialog(int yesId,int noId,int messageId,DialogInterface.OnClickListener listener);
	
	public Dialog showYesNoDialog(String yes,String no,String message,int titleId,String title,
			DialogInterface.OnClickListener listener);
}
