/*
 * Fill-screen plugin that, once registered under an id, asks the activity to refresh that row with
 * its code. When the refresh succeeds with fewer than two entries, it sets the row to an empty
 * value paired with the "nothing" string. Emptiness is judged by the context's showString alone.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.IdPluginCallback;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class FillNoWhenNoOptionFillItemHandler extends ActivityPlugin<FillActivity>
		implements FillActivity.RefreshInfoItemEventFinishHandler,FillActivity.InfoItemEmptyCheckPlugin,IdPluginCallback{
	
	private String mId;
	
	private String mCode;
	
	public FillNoWhenNoOptionFillItemHandler(String code){
		mCode = code;
	}
	
	/**
	 * Registration starts the refresh, so mActivity and the id are known by then; the event
	 * carries no extra parameters.
	 */
	@Override
	public void pluginRegistered(String id) {
		mId = id;
		mActivity.pushEventRefreshInfoItem(mId, mCode, new Object[]{});
	}

	public void onHandleRefreshInfoItemEventFinish(Event event, String code) {
		if(event.isSuccess()){
			List<?> list = event.findReturnParam(List.class);
			// A missing list, an empty list or a single entry all count as no real choice; a
			// failed event changes nothing.
			if(list == null || list.size() <= 1){
				mActivity.setDataContextUpdateUI(code, new DataContext("", mActivity.getString(R.string.nothing)));
			}
		}
	}

	/**
	 * A null context, or one whose showString is null or empty, counts as empty.
	 */
	public boolean onCheckEmpty(FillActivity activity, DataContext dc) {
		return dc == null ? true : TextUtils.isEmpty(dc.showString);
	}

}
