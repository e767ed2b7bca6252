/*
 * Adds an image button to the right of the locus activity's title that toggles between list mode
 * and locus map mode. It also swaps the button's icon when map visibility changes: the list icon
 * while the map is visible, the map icon otherwise.
 */
package com.garbenor.waiqing.ui.locus;

import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

public class LocusActivityTitleRightButtonModeSwitchPlugin extends ActivityPlugin<LocusActivity> implements View.OnClickListener,XMapActivity.MapVisibleChangePlugin{

	@Override
	protected void onAttachActivity(LocusActivity activity) {
		super.onAttachActivity(activity);
		// The button starts with the list icon, the same icon onMapVisibleChange sets while the
		// map is visible.
		View v = mActivity.addImageButtonInTitleRight(R.drawable.nav_btn_list);
		v.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(mActivity.isListMode()){
			mActivity.switchLocusMapMode();
		}else{
			mActivity.switchListMode();
		}
	}

	@Override
	public void onMapVisibleChange(boolean bVisible) {
		if(bVisible){
			// The cast relies on the title-right view being an ImageView, like the button added in
			// onAttachActivity.
			ImageView iv = (ImageView) mActivity.getBaseScreen().getViewTitleRight();
			iv.setImageResource(R.drawable.nav_btn_list);
		}else{
			ImageView iv = (ImageView) mActivity.getBaseScreen().getViewTitleRight();
			iv.setImageResource(R.drawable.nav_btn_map);
		}
	}

}
