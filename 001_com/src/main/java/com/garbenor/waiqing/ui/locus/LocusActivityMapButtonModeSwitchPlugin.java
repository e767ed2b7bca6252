/*
 * Adds a map/list toggle icon to the activity's viewRightBtn container. Clicking it calls
 * switchLocusMapMode when the activity is in list mode and switchListMode otherwise. Map
 * visibility callbacks swap the icon: btn_list while the map shows, btn_map while it is hidden. If
 * the container is missing, no button is made and the callbacks do nothing.
 */
package com.garbenor.waiqing.ui.locus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

public class LocusActivityMapButtonModeSwitchPlugin extends
		ActivityPlugin<LocusActivity> implements View.OnClickListener,
		XMapActivity.MapVisibleChangePlugin {
	private ImageView mImageViewBtn;

	@Override
	protected void onAttachActivity(LocusActivity activity) {
		super.onAttachActivity(activity);
		LinearLayout ll = (LinearLayout)activity.findViewById(R.id.viewRightBtn);
		if(ll != null){
			mImageViewBtn = new ImageView(activity);
			mImageViewBtn.setImageResource(R.drawable.btn_list);
			ll.addView(mImageViewBtn, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mImageViewBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onMapVisibleChange(boolean bShow) {
		if (mImageViewBtn == null) {
			return;
		}
		if (bShow) {
			mImageViewBtn.setImageResource(R.drawable.btn_list);
		} else {
			mImageViewBtn.setImageResource(R.drawable.btn_map);
		}
	}

	@Override
	public void onClick(View v) {
		if (mActivity.isListMode()) {
			mActivity.switchLocusMapMode();
		} else {
			mActivity.switchListMode();
		}
	}
}
