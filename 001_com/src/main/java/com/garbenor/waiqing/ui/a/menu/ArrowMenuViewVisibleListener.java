/*
 * Swaps a TextView's right-side arrow drawable to track a menu's visibility: up while the menu is
 * shown, down while it is hidden.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.widget.TextView;

import com.garbenor.waiqing_core.R;

public class ArrowMenuViewVisibleListener implements TitleMenuViewShower.MenuViewVisibleListener{

	private TextView mTextView;
	
	public ArrowMenuViewVisibleListener(TextView tv){
		mTextView = tv;
		
		// The down arrow is set first, so the icon matches a hidden menu before any callback
		// arrives.
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_down, 0);
	}
	
	@Override
	public void onMenuViewVisibleChanged(boolean bVisible) {
		if(bVisible){
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_up, 0);
		}else{
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_down, 0);
		}
	}

}
