/*
 * Adds a refresh button to the map screen that restarts every LookSubordinatePlugin attached to
 * the host activity. The button is built when the plugin attaches. It is only placed once the map
 * has loaded, in the bottom-left corner with 10dp margins, and it follows the map's visibility.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

public class RefreshLookSubordinatePlugin extends ActivityPlugin<BaseActivity> implements View.OnClickListener
,XMapActivity.OnMapLoadedPlugin,XMapActivity.MapVisibleChangePlugin{

	ImageView tab_btn_refresh;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// The button is created here so that onMapLoaded and onMapVisibleChange, which come later,
		// always have a view to work on.
		tab_btn_refresh = new ImageView(activity);
		tab_btn_refresh.setImageResource(R.drawable.track_btn_refresh);
		tab_btn_refresh.setOnClickListener(this);
	}
	
	@Override
	public void onMapLoaded() {
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		fllp.gravity = Gravity.BOTTOM|Gravity.LEFT;
		fllp.bottomMargin = SystemUtils.dipToPixel(mActivity, 10);
		fllp.leftMargin = SystemUtils.dipToPixel(mActivity, 10);
		mActivity.addContentView(tab_btn_refresh, fllp);
	}
	
	@Override
	public void onClick(View v) {
		reload();
	}

	public void reload() {
		// The host may hold several such plugins, and each one restarts its own lookup.
		for(LookSubordinatePlugin plugin: ((BaseActivity)mActivity).getPlugins(LookSubordinatePlugin.class)) {
			plugin.startLook();
		}
	}
	
	private void setVisble(int visble) {
		tab_btn_refresh.setVisibility(visble);
	}
	
	@Override
	public void onMapVisibleChange(boolean bVisible) {
		// GONE is used rather than INVISIBLE, so the hidden button takes no layout space.
		setVisble(bVisible ? View.VISIBLE : View.GONE);
	}
}
