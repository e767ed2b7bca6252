/*
 * Stores the received view type as the "view_type" extra on the activity's intent, where later
 * code of that activity can read it.
 */
package com.garbenor.waiqing.ui;

import android.app.Activity;

import com.garbenor.waiqing.ui.GetAuthActivityPlugin.OnGetAuthListener;

public class GetAuthSimpleListener implements OnGetAuthListener{
	
	private Activity mActivity;
	
	public GetAuthSimpleListener(Activity activity){
		mActivity = activity;
	}

	@Override
	public void onAuthGetted(int nViewType) {
		mActivity.getIntent().putExtra("view_type", nViewType);
	}

}
