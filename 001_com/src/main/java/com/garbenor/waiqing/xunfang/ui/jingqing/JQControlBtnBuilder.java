/*
 * Holds the icon, name, bound view and optional click listener of an alarm control button.
 * Subclasses refresh that view from a JingQing item.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.view.View;

public abstract class JQControlBtnBuilder {
	
	int mIcon;
	String mName;
	View mView;
	private View.OnClickListener listener;
	
	
	public JQControlBtnBuilder(int icon, String name) {
		mIcon = icon;
		mName = name;
	}
	
	public JQControlBtnBuilder SetClickListener(View.OnClickListener l){
		listener = l;
		return this;
	}
	
	/**
	 * Hands mView to the listener as it stands, even if it was never set. Does nothing when no
	 * listener is set.
	 */
	public void performClick(){
		if(listener != null){
			listener.onClick(mView);
		}
	}
	
	public abstract void updateItem(View view, JingQing item);

}
