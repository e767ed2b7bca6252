/*
 * Sends copied photos to the cache path OfflineManager derives from the fill activity's offline
 * data id, ignoring the item id, folder and index it is given.
 */
package com.garbenor.waiqing.ui.offline;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.PhotoCopyer;

public class OfflinePhotoCopyer extends PhotoCopyer{
	
	private FillActivity mActivity;

	public OfflinePhotoCopyer(FillActivity activity){
		mActivity = activity;
	}
	
	@Override
	public String getCopyFolder() {
		return null;
	}
	
	@Override
	public String generateCopyPath(String itemId, String folder,int index) {
		return OfflineManager.getInstance().generatePhotoCachePath(mActivity.getBuildingOfflineDataId());
	}
}
