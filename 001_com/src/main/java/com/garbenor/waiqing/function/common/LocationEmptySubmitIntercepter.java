/*
 * Submit interceptor and location plugin for new online submissions that have no current location.
 * It starts a locate request, shows a progress dialog and holds the submit. The submit resumes on
 * a successful location result or after a ten-second timeout, whichever comes first.
 * mNeedSumbitAfterGetLocation lets only the first of these resume it.
 */
package com.garbenor.waiqing.function.common;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XLocation;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.GetLocationPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.SubmitIntercepter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class LocationEmptySubmitIntercepter extends ActivityPlugin<FillActivity>
			implements SubmitIntercepter,GetLocationPlugin{
	
	/**
	 * Set while a held submit waits for a location; requestContinueSubmit clears it.
	 */
	private boolean mNeedSumbitAfterGetLocation;

	@Override
	public boolean onInterceptSubmit() {
		FillActivity activity = mActivity;
		if(!activity.isModify() && !WUtils.isOfflineMode(activity) 
				&& TextUtils.isEmpty(activity.getCurrentLocationDesc())){
			// A repeated submit while waiting starts no second locate or timer, but it is still
			// held.
			if(!mNeedSumbitAfterGetLocation){
				activity.requestLocate();
				activity.showXProgressDialog(activity.getString(R.string.locating));
				mNeedSumbitAfterGetLocation = true;
				// After 10000 ms the submit goes ahead even without a location.
				activity.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						requestContinueSubmit();
					}
				}, 10000);
			}
			
			return true;
		}
		return false;
	}
	
	@Override
	public void onRequestLocate() {
	}
	
	@Override
	public void onGetLocationFinished(XLocation bdLocation, boolean bSuccess) {
		// A failed fix is left to the timeout.
		if(bSuccess){
			requestContinueSubmit();
		}
	}
	
	protected void requestContinueSubmit(){
		// The flag check makes the later of the two triggers do nothing.
		if(mNeedSumbitAfterGetLocation){
			mNeedSumbitAfterGetLocation = false;
			continueSubmit();
		}
	}
	
	protected void continueSubmit(){
		mActivity.dismissXProgressDialog();
		mActivity.continueSubmit(this);
	}

}
