/*
 * Appends an OfflineEventParam for the host activity to every event's parameter array, so handlers
 * can tell which function and mode raised it.
 */
package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

public class OfflineEventParamInterceptActivityPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.OnEventParamInterceptActivityPlugin{

	@Override
	public Object[] onInterceptEventParam(Object[] event) {
		// Two incoming params give a length-3 array with the new param at index 2; a null array
		// gives a single-element array.
		Object[] outParam = new Object[event != null ? event.length + 1 : 1];
		if( event != null )
			for( int i = 0;i < event.length;++i ){
				outParam[i] = event[i];
			}
		outParam[outParam.length - 1] = new OfflineEventParam(mActivity);
		return outParam;
	}

}
