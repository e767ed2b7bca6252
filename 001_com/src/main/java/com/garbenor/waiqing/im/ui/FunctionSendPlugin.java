/*
 * Send-menu entry tied to a function id: the id is the plugin id, and its name and (unless given)
 * icon come from FunUtils. The fill helpers open that function's fill screen, optionally with a
 * Bundle.
 */
package com.garbenor.waiqing.im.ui;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.function.FunUtils;

public abstract class FunctionSendPlugin extends SendPlugin{

	public FunctionSendPlugin(String id) {
		super(id,FunUtils.getIcon(id));
	}
	
	public FunctionSendPlugin(String id,int icon){
		super(id, icon);
	}

	@Override
	public String getName() {
		return FunUtils.getFunName(getId(),null);
	}
	
	protected void startFillActivity(Activity activity){
		FunUtils.launchFillActivity(activity, getId());
	}
	
	protected void startFillActivity(Activity activity,Bundle b){
		FunUtils.launchFillActivity(activity, getId(),b);
	}
}
