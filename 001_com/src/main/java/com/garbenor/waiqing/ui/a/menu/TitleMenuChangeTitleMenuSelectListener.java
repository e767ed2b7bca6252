/*
 * Shows the chosen title-menu item in parentheses after the title text, first for the adapter's
 * current selection at construction, then on each OnMenuSelected call.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.widget.TextView;

import com.garbenor.waiqing.ui.a.menu.TitleMenuHelper.OnMenuSelectListener;

public class TitleMenuChangeTitleMenuSelectListener implements OnMenuSelectListener{
	private TextView mTextViewTitle;
	private CharSequence mOldTitle;
	
	public TitleMenuChangeTitleMenuSelectListener(TitleMenuHelper helper) {
		super();
		mTextViewTitle = helper.getTextViewTitle();
		updateTitle(helper.getAdapter().getSelectItem());
	}

	@Override
	public void OnMenuSelected(String item) {
		updateTitle(item);
	}

	private void updateTitle(String item) {
		// Keeps the first text read so each update replaces the suffix: "Orders" then "Open" gives
		// "Orders(Open)", not "Orders(All)(Open)".
		if (mOldTitle == null) {
			mOldTitle = mTextViewTitle.getText();
		}
		mTextViewTitle.setText(mOldTitle + "(" + item + ")");
	}

}
