package com.garbenor.waiqing.ui.offline;

import android.app.Activity;
import android.view.View;

/**
 * A download provider that draws its own row on OfflineActivity.
 */
public interface OfflineDataDownloadUICustomProtocol{
	/**
	 * The row view, or null for the default one.
	 */
	public View getCustomView(Activity activity,OfflineActivityCallback callback);

	public void onUpdateView(Activity activity,View v);

	/**
	 * True when it handled the click on the row's update button.
	 */
	public boolean onUpdateBtnClicked(Activity activity,View v);
}
