/*
 * Shows a popup detail card pointing at a map location, inside a cover view that is added over the
 * map activity. setPosition projects the location to the screen and clamps the card within the
 * side and top margins. It places the arrow, pans the map by whatever the clamp could not absorb,
 * and scales the card in from the arrow tip. XOffset and YOffset store the card's offset from the
 * projected point, so camera moves carry the card along. A zoom change, a map click, the close
 * button or a loading animation hides the card. onAttachActivity must run first because it creates
 * bg and the card views, and subclasses fill the content layout and decide when to show the card.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.map.CancelableCallback;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XProjection;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing_core.R;

public abstract class MapViewMarkerDetailPlugin extends ActivityPlugin<XMapActivity>
		implements LookSubordinatePlugin.LookSubordinateViewAnimateListener,
		XMapActivity.OnMarkerClickPlugin,View.OnClickListener,XMapActivity.OnMapClickPlugin,XMapActivity.OnMapCameraChangePlugin{
	
	/**
	 * Lets the host supply the height reserved at the top of the screen, which is added to
	 * minedgpadding to give the highest allowed card top.
	 */
	public interface MapViewMarkerDetailViewMarginTopCalculate{
		int calculateMargintop();
	}
	
	private int backgroundid = R.drawable.track_map_tips_green;
	
	protected FrameLayout bg;

	private int markerViewDetailLayoutID = R.layout.locus_realtimeview_inworkmarkerdetail;
	/**
	 * Side margin of the card in dp; it sets the card width, and 4 dp less sets the clamp limit
	 * maxedgpadding.
	 */
	private int markerViewDetailLayoutMarginEdgeDp = 37;
	
	private MapViewMarkerDetailViewMarginTopCalculate topMarginCaculate;

	protected View markerDetailView;
	protected TextView title;
	ImageView ivArrow;
	protected float oldzoom;
	/**
	 * These three pixel sizes are computed once, when the plugin is constructed, from the
	 * application context.
	 */
	final int minedgpadding = SystemUtils.dipToPixel(WQApplication.getApplication(), 3);
	final int arrowpadding = SystemUtils.dipToPixel(WQApplication.getApplication(), 7);
	final int arrowwidth = SystemUtils.dipToPixel(WQApplication.getApplication(), 5);
	int maxedgpadding;

	private int detailViewwidth;
	private XLatLng markerorignal;

	/**
	 * Distance from the anchor's projected screen point to the card's translation, kept so that
	 * onMapCameraChange and translationPosition can reproject the anchor and move the card with
	 * it.
	 */
	private int XOffset;
	private int YOffset;
	/**
	 * False while moveMap's camera animation runs, so the camera changes it causes do not
	 * re-translate the card.
	 */
	private boolean moveMapEnd = true;
	public MapViewMarkerDetailPlugin setMarkerViewDetailLayoutID(int id){
		this.markerViewDetailLayoutID = id;
		return this;
	}
	public MapViewMarkerDetailPlugin setMarkerViewDetailLayoutMarginEdgeDp(int dp){
		this.markerViewDetailLayoutMarginEdgeDp = dp;
		return this;
	}
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		// Inflated without a parent; the layout must contain the ids contentll, ivDetailClose,
		// title and ivArrow.
		markerDetailView = LayoutInflater.from(activity).inflate(markerViewDetailLayoutID, null);
		onAddSubViewInLinearLayout((LinearLayout) markerDetailView.findViewById(R.id.contentll));
		bg = activity.addCoverView();
		
		bg.addView(markerDetailView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		markerDetailView.findViewById(R.id.ivDetailClose).setOnClickListener(this);
		title = (TextView) markerDetailView.findViewById(R.id.title);
		ivArrow = (ImageView) markerDetailView.findViewById(R.id.ivArrow);
		// Card width in pixels: on a 1080 px screen with 37 dp margins at 3x density this is 1080
		// - 222 = 858.
		detailViewwidth = WQApplication.getScreenWidth()
				- SystemUtils.dipToPixel(mActivity, markerViewDetailLayoutMarginEdgeDp*2);
		maxedgpadding = SystemUtils.dipToPixel(mActivity, markerViewDetailLayoutMarginEdgeDp - 4);

		bg.setVisibility(View.GONE);
	}
	
	public void setMarginTopCalculate(MapViewMarkerDetailViewMarginTopCalculate calculate){
		topMarginCaculate = calculate;
	}
	
	@Override
	public void onMapClick(XLatLng latlng) {
		hideMarkerDetailPlugin();
	}

	@Override
	public void onMapCameraChange(XCameraPosition currentPos) {
		// Only a visible card is moved, but oldzoom is updated in every case, so the next
		// comparison uses the latest zoom.
		if (bg.getVisibility() == View.VISIBLE) {
			if(markerorignal != null && moveMapEnd) {
				Point p = mActivity.getMap().getProjection().toScreenLocation(markerorignal);
	            ViewHelper.setTranslationX(markerDetailView, p.x - XOffset);
	            ViewHelper.setTranslationY(markerDetailView, p.y - YOffset);
			}
			// A zoom change hides the card, while a pan at the same zoom only moves it.
			if (oldzoom != currentPos.getZoom()) {
				hideMarkerDetailPlugin();
			}
		}
		oldzoom = currentPos.getZoom();
	}
	/**
	 * Re-anchors a visible card to a new map point and keeps the offsets from the last
	 * setPosition.
	 */
	public void translationPosition(XLatLng mapposition) {
		 if (bg != null && bg.getVisibility() == View.VISIBLE) {
			 markerorignal = mapposition;
			 Point p = mActivity.getMap().getProjection().toScreenLocation(markerorignal);
			 ViewHelper.setTranslationX(markerDetailView, p.x - XOffset);
		     ViewHelper.setTranslationY(markerDetailView, p.y - YOffset);
		 }
	}
	
	public MapViewMarkerDetailPlugin setBackground(int backgroundid){
		this.backgroundid = backgroundid;
		return this;
	}
	
	protected int getBackground() {
		return backgroundid;
	}
	
	protected void onAddSubViewInLinearLayout(LinearLayout content){
		if (backgroundid != 0) {
			content.setBackgroundResource(backgroundid);
		}
	}

	/**
	 * Call this after the card has been laid out, because the vertical placement uses
	 * markerDetailView.getHeight(). offset.y is the marker icon height, so the card sits above the
	 * icon.
	 */
	protected void setPosition(XLatLng mapposition, Point offset) {
		Point point = getProjection().toScreenLocation(mapposition);
		
		int x = calculateLocusDetailOffset(point, offset);
		int y = calculateLocusDetailOffsetY(point, offset);
		int arrowoffset = setArrow(point);
		
		
		// The two calculate calls set mLocusDetailXOffset and mLocusDetailYOffset as side effects,
		// so they must run before these lines and before setArrow, which reads
		// mLocusDetailXOffset.
		ViewHelper.setX(markerDetailView, mLocusDetailXOffset);
		ViewHelper.setY(markerDetailView, mLocusDetailYOffset);
		
		markerorignal = mapposition;
		// Adding the pan distance makes the offset match the position after the pan. Once the map
		// has moved by x, the anchor projects to point.x + x, so p.x - XOffset yields
		// mLocusDetailXOffset again and the card stays where it was placed.
		XOffset = point.x - mLocusDetailXOffset +x;
		YOffset = point.y - mLocusDetailYOffset +y;
		if (x != 0 || y != 0) {
			moveMap(x, y);
		}
		// The pivot is the arrow tip: the side margin plus the arrow padding across, and 5 dp
		// above the bottom. This makes the 300 ms scale animation grow out of the marker.
		ViewHelper.setPivotX(markerDetailView, SystemUtils.dipToPixel(mActivity, markerViewDetailLayoutMarginEdgeDp) + arrowoffset);
		ViewHelper.setPivotY(markerDetailView, markerDetailView.getHeight() - SystemUtils.dipToPixel(mActivity, 5));
	    ObjectAnimator.ofFloat(markerDetailView,"scaleX", 0, 1).setDuration(300).start();
	    ObjectAnimator.ofFloat(markerDetailView,"scaleY", 0, 1).setDuration(300).start();
	}
	
	private int mLocusDetailXOffset;
	/**
	 * Stores the card's horizontal shift and returns the horizontal map pan. A point within
	 * maxedgpadding of an edge shifts the card toward that edge, capped at maxedgpadding -
	 * minedgpadding. For example, with maxedgpadding 99, minedgpadding 9 and p.x 1050 on a 1080
	 * screen, 1050 - 1080 + 99 = 69 is under the cap of 90, so the card shifts 69 px right. A pan
	 * is needed only when the point is off screen, and it brings the point 15 px inside the edge.
	 */
	protected int calculateLocusDetailOffset(Point p,Point offset){
		int mapoffset = 0;
		
		if (p.x < maxedgpadding || p.x > WQApplication.getScreenWidth() - maxedgpadding) {
			
			if (p.x > WQApplication.getScreenWidth() - maxedgpadding) {
				mLocusDetailXOffset = p.x - WQApplication.getScreenWidth() + maxedgpadding;
			}else{
				mLocusDetailXOffset = -maxedgpadding + p.x ;
			}
			if (mLocusDetailXOffset > 0 && mLocusDetailXOffset > maxedgpadding - minedgpadding)
				mLocusDetailXOffset = maxedgpadding - minedgpadding;
			else if (mLocusDetailXOffset < 0 && mLocusDetailXOffset < minedgpadding - maxedgpadding)
				mLocusDetailXOffset = minedgpadding - maxedgpadding;
			if (p.x > WQApplication.getScreenWidth()) {
				mapoffset = - p.x + WQApplication.getScreenWidth() - 15;
			}else if (p.x < 0) {
				mapoffset = - p.x + 15;
			}
		}else{
			mLocusDetailXOffset = 0;
		}
		
		return mapoffset;
	}
	
	private int mLocusDetailYOffset;
	/**
	 * Puts the card's bottom offset.y above the point, adjusted by getFixOffsetY. If the top would
	 * fall above minedgpadding plus the host margin, the card is pinned 5 px below that limit and
	 * the returned pan moves the map down by the shortfall. For example, with a limit of 9 and a
	 * top of -50, the pan is 9 + 50 + 5 = 64 and the top becomes 14.
	 */
	protected int calculateLocusDetailOffsetY(Point p,Point offset){
		int mapoffset = 0;
		
		int measureheight = markerDetailView.getHeight();
		
		mLocusDetailYOffset = p.y - measureheight  - offset.y + getFixOffsetY();
		
		if (mLocusDetailYOffset < minedgpadding + getParentActivitySearchTipHight()) {
			mapoffset = minedgpadding + getParentActivitySearchTipHight() - mLocusDetailYOffset + 5;
			mLocusDetailYOffset = minedgpadding + getParentActivitySearchTipHight() + 5;
		}
		
		return mapoffset;
	}
	
	/**
	 * Subclass hook added to the card's computed top; a positive value moves the card down.
	 */
	protected int getFixOffsetY(){
		return 0;
	}
	protected int getParentActivitySearchTipHight(){
		if(topMarginCaculate != null){
			return topMarginCaculate.calculateMargintop();
		}
		return 0;
	}
	
	/**
	 * Computes the arrow's left padding inside the card, applies it and returns it. On an
	 * unshifted card the arrow follows the point, clamped between arrowpadding and detailViewwidth
	 * - arrowwidth - arrowpadding. A card shifted right or left pins the arrow at the matching
	 * end.
	 */
	protected int setArrow(Point p){
		int x;
		if (mLocusDetailXOffset == 0) {
			//没有偏移的时候
			x = p.x - maxedgpadding - arrowwidth;
			if (x > detailViewwidth - arrowwidth - arrowpadding) {
				x = detailViewwidth - arrowwidth - arrowpadding;
			}else if (x < arrowpadding) {
				x = arrowpadding;
			}
		}else if (mLocusDetailXOffset > 0) {
			//在右边的时候
			x = detailViewwidth - arrowwidth - arrowpadding;
		}else {
			//在左边的时候
			x = arrowpadding;
		}
		ivArrow.setPadding(x, 0, 0, 0);
		return x;
	}
	
	/**
	 * Recentres the camera on the screen point (center - x, center - y), which moves map content
	 * by +x, +y on screen over 120 ms.
	 */
	protected void moveMap(int x, int y) {
		XLatLng center = mActivity.getMap().getCameraPosition().getTarget();
		Point centerp = getProjection().toScreenLocation(center);
		centerp.offset(-x, -y);
		// Cleared here and set back on finish or on cancel, so camera updates during the animation
		// leave the card where setPosition placed it.
		moveMapEnd = false;
		mActivity.getMap().animateCamera(
				XCameraUpdateFactory.changeLatLng(getProjection().fromScreenLocation(centerp)),120, new CancelableCallback() {
					@Override
					public void onFinish() {
						moveMapEnd = true;
					}
					@Override
					public void onCancel() {
						moveMapEnd = true;
					}
				});
	}
	
	protected XProjection getProjection(){
		return mActivity.getMap().getProjection();
	}

	/**
	 * Does nothing if the card is already hidden. Otherwise it clears the anchor so camera changes
	 * stop moving the card, and it hides every fence plugin as well.
	 */
	public void hideMarkerDetailPlugin() {
		if (bg.getVisibility() == View.VISIBLE) {
			markerorignal = null;
			bg.setVisibility(View.GONE);
			for(MapViewWithMarkerFencePlugin item : ((XMapActivity)mActivity).getPlugins(MapViewWithMarkerFencePlugin.class)){
				item.hideMarkerFencePlugin();
			}
		}
	}
	
	public boolean MarkerDetailVisible(){
		return bg.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		// Closes the card for the close button, or when the clicked view is the cover itself.
		if(bg == v || v.getId() == R.id.ivDetailClose)
			hideMarkerDetailPlugin();
	}

	/**
	 * When the subordinate view starts its loading animation, the card is hidden.
	 */
	@Override
	public void startLoadingProgressAnimate() {
		hideMarkerDetailPlugin();
	}

	@Override
	public void stopLoadingProgressAnimate() {
	}
}
