/*
 * Supplies the main screen's "more" tab: it pairs XFMoreActivity with the localized "more" label
 * and its own selector icon.
 */
package com.garbenor.waiqing.xunfang.ui.more;

import com.garbenor.library.R;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MainActivityTabPlugin;
import com.garbenor.waiqing.activity.main.MainTabInfo;

public class MoreMainTabPlugin implements MainActivityTabPlugin {

	@Override
	public MainTabInfo onLoadTab(MainActivity activity) {
		// The label is resolved against the hosting activity when the tab is loaded; the trailing
		// 0 goes to MainTabInfo as given.
		return new MainTabInfo(XFMoreActivity.class, activity.getString(R.string.more), com.garbenor.waiqing_xunfang.R.drawable.xunfang_selector_tab_icon_more,0);
	}

}
