/*
 * Shows a locating overlay on the map screen and draws located subordinates as markers. On attach
 * it adds a full-screen RippleLoadingView over the activity content, holding a MappingMarkerView
 * and an end button. LookSubordinatePlugin drives it through its listener interfaces. Start and
 * stop show or hide the overlay and toggle the map controls, progress updates the view, and each
 * located subordinate must pass the filter to become a marker. Camera changes are forwarded to the
 * marker view, and the end button calls the registered StopButtonClickListener.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.XCameraPosition;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

public class LookSubordinateProgressActivityPlugin extends ActivityPlugin<XMapActivity> 
															implements View.OnClickListener,
															XMapActivity.OnMapCameraChangeFinishPlugin,XMapActivity.OnMapCameraChangePlugin,
															LookSubordinatePlugin.LookSubordinateLocationListener,
															LookSubordinatePlugin.LookSubordinateViewAnimateListener,
															LookSubordinatePlugin.LookSubordinateProgressChangeListener{
	
	/**
	 * Colors and drawables for the overlay. The whole object is handed to RippleLoadingView, and
	 * only the background color is applied in this class.
	 */
	public static class LoadingProgressUiAttribute{
		int mainColor;
		int radar_bg;
		int radar_pointer;
		int radar_btn;
		int loadingViewBgColor;
		
		public static LoadingProgressUiAttribute createDistributeAttribute(){
			LoadingProgressUiAttribute attribute = new LoadingProgressUiAttribute();
			// Both presets use a white background with alpha 205 of 255; they differ only in main
			// color and radar drawables.
			attribute.loadingViewBgColor = Color.argb(205, 0xff, 0xff, 0xff);
			attribute.mainColor = Color.rgb(139, 216, 141);
			attribute.radar_bg = R.drawable.radar_bg;
			attribute.radar_pointer = R.drawable.radar_pointer;
			attribute.radar_btn = R.drawable.radar_btn;
			return attribute;
		}
		
		public static LoadingProgressUiAttribute createRealtimeAttribute(){
			LoadingProgressUiAttribute attribute = new LoadingProgressUiAttribute();
			attribute.loadingViewBgColor = Color.argb(205, 0xff, 0xff, 0xff);
			attribute.mainColor = Color.rgb(43, 194, 253);
			attribute.radar_bg = R.drawable.radar_bg1;
			attribute.radar_pointer = R.drawable.radar_pointer1;
			attribute.radar_btn = R.drawable.radar_btn1;
			return attribute;
		}
	}

    /**
     * Receives end-button taps. LookSubordinatePlugin has a method with this exact signature.
     */
    public interface StopButtonClickListener{
    	void onStopLookSubordinate();
	}
	
	RippleLoadingView loadingview;
	MappingMarkerView markerview;
	Button endLocation;
	
	private BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> subordinatefilter;
	private StopButtonClickListener listener;
	private LoadingProgressUiAttribute attribute;
	
	
	/**
	 * attribute must not be null, because onAttachActivity reads it.
	 */
	public LookSubordinateProgressActivityPlugin(LoadingProgressUiAttribute attribute,BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> filter) {
		this.attribute = attribute;
		subordinatefilter = filter;
	}
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		
		// The marker view fills the loading view and the loading view fills the activity content,
		// so the markers and the button sit above the map.
		loadingview = new RippleLoadingView(activity, attribute);
		loadingview.setBackgroundColor(attribute.loadingViewBgColor);
		markerview = new MappingMarkerView(activity, activity.getMap());
		FrameLayout.LayoutParams paramsor = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		loadingview.addView(markerview, paramsor);
		endLocation = new Button(activity);
		endLocation.setBackgroundResource(R.drawable.selector_btn_round_h90);
		endLocation.setText(R.string.locus_realtimereview_endlocation);
		endLocation.setTextColor(activity.getResources().getColorStateList(R.color.selector_btn_gray_white));
		FrameLayout.LayoutParams paramsend = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsend.gravity = 0x51;
		paramsend.bottomMargin = SystemUtils.dipToPixel(activity, 19);
		loadingview.addView(endLocation, paramsend);
		FrameLayout.LayoutParams paramloading = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		activity.addContentView(loadingview, paramloading);
		
		endLocation.setOnClickListener(this);
	}
	
	public void setSubordinatefilter(BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> subordinatefilter) {
		this.subordinatefilter = subordinatefilter;
	}

	public LookSubordinateProgressActivityPlugin setStopButtonClickListener(StopButtonClickListener listener){
		this.listener = listener;
		return this;
	}
	
	/**
	 * loadingview and markerview exist only after onAttachActivity, so this and
	 * setMappingMarkerViewCreater must be called after the plugin is attached.
	 */
	public void setProgress(int progress){
		loadingview.setProgress(progress);
	}
	
	public LookSubordinateProgressActivityPlugin setMappingMarkerViewCreater(MappingMarkerView.MappingMarkerViewCreater cr){
		markerview.setMappingMarkerViewCreater(cr);
		return this;
	}
	
	public void startAnimate(){
		// Progress is reset to 0 each time the overlay is shown.
		setProgress(0);
		loadingview.setVisibility(View.VISIBLE);
		loadingview.startAnimate();
		markerview.start();
		setMapControlVisible(View.INVISIBLE);
	}
	
	public void stopAnimate(){
		loadingview.setVisibility(View.GONE);
		loadingview.stopAnimate();
		markerview.stop();
		setMapControlVisible(View.VISIBLE);
	}
	
	/**
	 * Map controls are hidden while the overlay is up and shown again afterwards. Each
	 * MapVisibleChangePlugin receives the change as a boolean.
	 */
	protected void setMapControlVisible(int visibility){
    	for(XMapActivity.MapVisibleChangePlugin plugin : mActivity.getPlugins(XMapActivity.MapVisibleChangePlugin.class)){
    		plugin.onMapVisibleChange(visibility == View.VISIBLE);
    	}
    }
	
	@Override
	public void onMapCameraChange(XCameraPosition arg0) {
		markerview.onMapCameraChange(arg0);
	}

	@Override
	public void onMapCameraChangeFinish(XCameraPosition arg0) {
		markerview.onMapCameraChangeFinish(arg0);
	}
	
	@Override
	public void locatedSubordinate(LookSubordinatePlugin.SubordinateLocation sublocation) {
		// Only locations the filter accepts become markers; with no filter set, none are added.
		if(subordinatefilter != null && subordinatefilter.accept(sublocation))
			markerview.add(sublocation);
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored when no listener is set.
		if(v == endLocation){
			if(listener != null)
				listener.onStopLookSubordinate();
		}
	}

	@Override
	public void startLoadingProgressAnimate() {
		startAnimate();
	}

	@Override
	public void stopLoadingProgressAnimate() {
		stopAnimate();
	}
	
	@Override
	public void progressChange(int progress) {
		setProgress(progress);
		
	}
}
