/*
 * Provides a no-result view whose TextView can act as a button, with a top icon and a click
 * listener. showBtn toggles that state. The choice is kept in mShowBtn, so a view created later by
 * createNoResultView starts in the requested state.
 */
package com.garbenor.waiqing.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.SimpleContentStatusViewProvider;
import com.garbenor.waiqing_core.R;

public class BtnNoResultViewProvider extends SimpleContentStatusViewProvider.SimpleNoResultViewProvider{
	
	private View.OnClickListener mOnClickListener;
	private TextView mTextView;
	private int mIconId;
	private boolean mShowBtn = true;
	
	public BtnNoResultViewProvider(int iconId, View.OnClickListener onClickListener){
		mIconId = iconId;
		mOnClickListener = onClickListener;
	}

	@Override
	public View createNoResultView(Context context) {
		View v = super.createNoResultView(context);
		TextView tv = (TextView)v.findViewById(R.id.tv);
		mTextView = tv;
		if(mShowBtn){
			setShowStatus();
		}
		return v;
	}
	
	/**
	 * If called before the view exists, this only records the flag. createNoResultView applies it
	 * afterwards.
	 */
	public void showBtn(boolean bShow){
		mShowBtn = bShow;
		if(mTextView != null){
			if(bShow){
				setShowStatus();
			}else{
				setHideStatus();
			}
		}
	}
	
	private void setShowStatus(){
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, mIconId, 0, 0);
		mTextView.setOnClickListener(mOnClickListener);
	}
	
	private void setHideStatus(){
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		mTextView.setOnClickListener(null);
	}
}
