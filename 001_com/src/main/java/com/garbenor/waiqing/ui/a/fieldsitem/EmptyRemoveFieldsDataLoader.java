/*
 * Loads a fill item's data by pushing an activity event without a progress indicator. When the
 * event fails, or when the chosen return parameter is an empty list, the item is removed from the
 * form. In every case the activity is then told that loading for the item has ended.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.activity.fun.FillActivity;

import java.util.List;

public class EmptyRemoveFieldsDataLoader extends FieldsDataLoader 
			implements BaseActivity.ActivityEventHandler{
		
	private String mEventCode;
	/**
	 * Index of the return parameter that holds the list; it defaults to 0, and that parameter must
	 * be a List or the cast fails.
	 */
	private int mEventReturnParamIndex;
	
	public EmptyRemoveFieldsDataLoader(String eventCode,FillActivity activity) {
		super(activity);
		mEventCode = eventCode;
		activity.registerActivityEventHandler(mEventCode, this);
	}
	
	public EmptyRemoveFieldsDataLoader setEventReturnParamIndex(int index){
		mEventReturnParamIndex = index;
		return this;
	}

	@Override
	public void onLoadFieldsData() {
		mActivity.pushEventNoProgress(mEventCode);
	}

	@Override
	public void onHandleEventEnd(Event event,BaseActivity activity) {
		if(event.isSuccess()){
			List<?> items = (List<?>) event.getReturnParamAtIndex(mEventReturnParamIndex);
			if(items.size() <= 0){
				mActivity.removeFillItem(mFieldsItem.getId());
			}
		}else{
			mActivity.removeFillItem(mFieldsItem.getId());
		}
		mActivity.loadFieldsDataEnd(mFieldsItem);
	}
	
	
}
