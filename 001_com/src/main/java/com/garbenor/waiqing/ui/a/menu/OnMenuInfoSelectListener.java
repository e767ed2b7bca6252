package com.garbenor.waiqing.ui.a.menu;

/**
 * Told which item of a title menu was chosen.
 */
public interface OnMenuInfoSelectListener{
	public void onMenuInfoSelected(MenuInfo mi);
}
