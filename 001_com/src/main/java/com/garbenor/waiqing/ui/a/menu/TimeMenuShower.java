package com.garbenor.waiqing.ui.a.menu;

/**
 * Shows the time choices of a TimeMenuActivityPlugin.
 */
public interface TimeMenuShower{
	public void onAttachTimeMenuActivityPlugin(TimeMenuActivityPlugin ap);
	public void onShowTimeMenu();
}
