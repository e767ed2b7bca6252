/*
 * Abstract list screen for approval items that, during onCreate, binds four subclass-supplied
 * event codes to handlers on mSetAdapter. The delete code gets a delete handler, while the
 * approval, modify and add codes each get their own add-or-modify handler built with getItemClass.
 * Subclasses supply the four codes and the item class.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;

import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.waiqing.activity.fun.ListItemActivity;

public abstract class ApprovalListActivity<T> extends ListItemActivity<T>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		registerActivityEventHandlerEx(getDeleteEventCode(), 
				new DeleteItemActivityEventHandler(mSetAdapter));
        // Approval, modify and add events share the same handler type, with a separate instance
        // for each code.
        registerActivityEventHandlerEx(getApprovalEventCode(), 
        		new AddOrModifyActivityEventHandler(mSetAdapter, getItemClass()));
        registerActivityEventHandlerEx(getModifyEventCode(), 
        		new AddOrModifyActivityEventHandler(mSetAdapter, getItemClass()));
        registerActivityEventHandlerEx(getAddEventCode(), 
        		new AddOrModifyActivityEventHandler(mSetAdapter, getItemClass()));
	}
	
	public abstract String getApprovalEventCode();
	
	public abstract String getDeleteEventCode();
	
	public abstract String getModifyEventCode();
	
	public abstract String getAddEventCode();
	
	@Override
	public abstract Class<T> getItemClass();
	
}
