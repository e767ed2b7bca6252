/*
 * Adds a vertical pair of zoom-in and zoom-out buttons over the map. The buttons are built when
 * the plugin attaches and placed once the map loads, either at the bottom right of the content
 * view or through a ViewParentProvider. They are shown or hidden as the map's visibility changes,
 * and each click moves the camera one zoom step in or out.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.ViewParentProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

//员工分布-地图放大缩小控件类
public class MapViewZoomControlsPlugin extends ActivityPlugin<XMapActivity>
implements View.OnClickListener,XMapActivity.OnMapLoadedPlugin,XMapActivity.MapVisibleChangePlugin{
	
	View mWrapView;
	ImageView magnify,shrink;
	
	ViewParentProvider mViewParentProvider;
	
	/**
	 * Gap above the zoom-out button; it is read in onAttachActivity, so setShrinkBtnTopMargin only
	 * takes effect when called before attach.
	 */
	private int shrinkBtnTopMargin=SystemUtils.dipToPixel(WQApplication.getApplication(), 10);
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		
		LinearLayout ll=new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		magnify=new ImageView(activity);
		magnify.setImageResource(R.drawable.track_btn_zoomin);
		ll.addView(magnify);
		magnify.setOnClickListener(this);
		shrink=new ImageView(activity);
		shrink.setImageResource(R.drawable.track_btn_zoomout);
		shrink.setOnClickListener(this);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin=shrinkBtnTopMargin;
		ll.addView(shrink,lp);//缩小按钮与放大按钮之间的间距
		mWrapView=ll;
	}

	public MapViewZoomControlsPlugin setViewParentProvider(ViewParentProvider p){
		mViewParentProvider=p;
		return this;
	}
	
	public MapViewZoomControlsPlugin setShrinkBtnTopMargin(int margin){
		shrinkBtnTopMargin=margin;
		return this;
	}

	@Override
	public void onMapLoaded() {
		// Without a provider, the buttons sit bottom right, lifted by the map view's bottom offset
		// plus 10dp.
		if(mViewParentProvider==null){
			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			params.bottomMargin=WUtils.getViewBottom(mActivity.getMapView(), mActivity.findViewById(android.R.id.content))+WUtils.dipToPixel(10);
			params.rightMargin=WUtils.dipToPixel(10);
			mActivity.addContentView(mWrapView, params);
		}else{
			mViewParentProvider.onAddView(mWrapView);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Any view other than magnify zooms out, since only the two buttons use this listener.
		if(magnify==v){
			mActivity.getMap().animateCamera(XCameraUpdateFactory.zoomIn());
		}else{
			mActivity.getMap().animateCamera(XCameraUpdateFactory.zoomOut());
		}
	}
	
	/**
	 * Only the buttons are hidden; their wrapper stays in the layout.
	 */
	private void setVisble(int visible){
		magnify.setVisibility(visible);
		shrink.setVisibility(visible);
	}

	@Override
	public void onMapVisibleChange(boolean bVisible) {
		setVisble(bVisible?View.VISIBLE:View.GONE);
	}

}
