/*
 * Copies photos into the folder of the draft that the fill activity is building, found from its
 * draft class and id.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.PhotoCopyer;

public class DraftPhotoCopyer extends PhotoCopyer{

	private FillActivity mActivity;
	
	public DraftPhotoCopyer(FillActivity activity){
		mActivity = activity;
	}
	
	@Override
	public String getCopyFolder() {
		return DraftManager.getDraftFolder(mActivity.getBuildingDraftClass(), mActivity.getBuildingDraftId());
	}

}
