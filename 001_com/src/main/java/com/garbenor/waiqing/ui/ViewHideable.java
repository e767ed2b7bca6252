/*
 * Adapts a view to Hideable: showing sets VISIBLE and hiding sets GONE. The view counts as shown
 * only when VISIBLE, so INVISIBLE reads as hidden.
 */
package com.garbenor.waiqing.ui;

import android.view.View;

import com.garbenor.adapter.Hideable;

public class ViewHideable implements Hideable{

	protected View mView;
	
	public ViewHideable(View v){
		mView = v;
	}
	
	@Override
	public void setIsShow(boolean bShow) {
		mView.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isShow() {
		return mView.getVisibility() == View.VISIBLE;
	}

}
