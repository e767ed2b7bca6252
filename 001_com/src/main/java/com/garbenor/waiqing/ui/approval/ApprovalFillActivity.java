/*
 * Abstract base for approval fill screens: it gives subclasses a money displayer and, after the
 * superclass setup, registers a ModifyIdProviderHttpParamActivityPlugin set to use detail only;
 * its click handler does nothing.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.infoitem.displayer.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;

public abstract class ApprovalFillActivity extends FillActivity
	implements OnClickListener{
	
	protected MoneyInfoItemDisplayer mCostInfoItemDisplayer = new MoneyInfoItemDisplayer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerPlugin(
				new ModifyIdProviderHttpParamActivityPlugin().setJustUseDetail(true));
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
}
