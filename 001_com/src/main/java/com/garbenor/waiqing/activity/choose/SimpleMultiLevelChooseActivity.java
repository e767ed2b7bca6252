/*
 * A multi-level chooser that reads input HTTP values through a plugin and takes its item class
 * from a SimpleMultiLevelChoosePlugin. It completes the choice through handleChooseResult both on
 * a single select and on the OK button.
 */
package com.garbenor.waiqing.activity.choose;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;

public class SimpleMultiLevelChooseActivity extends BaseUserMultiLevelActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerPlugin(new InputHttpValueActivityPlugin());
		
		// Runs after InputHttpValueActivityPlugin is registered, so that plugin is in place while
		// the input data is handled.
		handleInputData();
	}
	
	// the first registered choose plugin supplies the item class
	@Override
	public Class<?> getItemClass() {
		for(SimpleMultiLevelChoosePlugin p : getPlugins(SimpleMultiLevelChoosePlugin.class)){
			return p.getItemClass();
		}
		// When no such plugin is registered, the item class is null.
		return null;
	}
	
	@Override
	protected void onHandleSingleSelect() {
		super.onHandleSingleSelect();
		
		handleChooseResult();
	}
	
	@Override
	protected void onOKBtnClick(View v) {
		super.onOKBtnClick(v);
		
		handleChooseResult();
	}

	/**
	 * A plugin implementing this supplies the class that getItemClass returns.
	 */
	public interface SimpleMultiLevelChoosePlugin extends ActivityBasePlugin{
		public Class<?> getItemClass();
	}
}
