/*
 * Manages a single detail panel that floats over an XMapActivity's map inside a FrameLayout,
 * anchored to a map position, along with an optional highlight circle. calculateLocusDetailOffset
 * measures the panel and caps its width. It shifts the caller's screen anchor sideways so the
 * panel stays on screen, and places the arrow. setDetailView must come after that measurement,
 * since it sizes the panel from its measured dimensions. It clears any earlier selection and
 * remembers the map anchor. On each camera change, onMapCameraChange re-projects that anchor and
 * adds the stored x and y offsets, so the panel follows the map.
 */
package com.garbenor.waiqing.ui.locus;

import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XCircle;
import com.garbenor.map.XCircleOptions;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class LocusUIActivityPlugin extends ActivityPlugin<XMapActivity> implements XMapActivity.OnMapCameraChangePlugin{

	private FrameLayout mViewDetailContent;
	private View mLocusDetailView;
    private XCircle mLocusDetailCircle;
    private XLatLng mLocusDetailViewAnchor;
    
    private int mLocusDetailXOffset;
    private int mLocusDetailYOffset;
    
    /**
     * Returns the first registered instance, or null when none is registered.
     */
    public static LocusUIActivityPlugin get(BaseActivity activity){
    	for(LocusUIActivityPlugin lp : activity.getPlugins(LocusUIActivityPlugin.class)){
    		return lp;
    	}
    	return null;
    }
    
    public LocusUIActivityPlugin(FrameLayout viewDetailContent){
    	mViewDetailContent = viewDetailContent;
    }
    
    /**
     * Clears every MapUIActivityPlugin's selection and removes the panel and circle. Nulling the
     * anchor also stops onMapCameraChange from moving anything.
     */
    public void clearSelectStatus(){
    	for(MapUIActivityPlugin mp : mActivity.getPlugins(MapUIActivityPlugin.class)){
    		mp.clearSelectStatus();
    	}
        clearDetailView();
        mLocusDetailViewAnchor = null;
        clearDetailCircle();
    }
    
    /**
     * Repeat calls do nothing, because the field is nulled after removal.
     */
    public void clearDetailCircle(){
    	if(mLocusDetailCircle != null){
    		mLocusDetailCircle.remove();
    		mLocusDetailCircle = null;
    	}
    }
    
    /**
     * Matches only when a circle exists and the distance to its center is at most its radius.
     */
    public boolean hitTestCircle(XLatLng location){
    	return mLocusDetailCircle != null
    			&& MapUtils.calculateLocationDistance(location, mLocusDetailCircle.getCenter()) <= mLocusDetailCircle.getRadius();
    }
    
    /**
     * 计算定位详情偏移
     * @param detailView 详情view
     * @param anchor anchor
     * @return detail view measured width
     */
    public int calculateLocusDetailOffset(View detailView,Point anchor){
    	// detailView must contain an ivArrow view, since setPadding is called on it
    	// unconditionally.
    	View viewArrow = detailView.findViewById(R.id.ivArrow);
    	int mLocusDetailWidthRestrict = XApplication.getScreenWidth() - WUtils.dipToPixel(30);
    	// Measures at natural size first. A panel wider than the screen minus 30dp is re-measured
    	// at exactly that width so its content wraps.
    	detailView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	int locusDetailWidth = Math.min(mLocusDetailWidthRestrict, detailView.getMeasuredWidth());
    	if(detailView.getMeasuredWidth() > mLocusDetailWidthRestrict){
    		detailView.measure(View.MeasureSpec.makeMeasureSpec(locusDetailWidth, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	}
    	
    	// width is the space left of the anchor, widthRight the space to its right, and
    	// widthOffset the smaller of the two.
    	int width = anchor.x;
    	int widthRight = XApplication.getScreenWidth() - width;
    	int widthOffset = Math.min(width, widthRight);
    	int xBorderOffset = WUtils.dipToPixel(10);
    	int xArrowBorder = WUtils.dipToPixel(14);
    	int arrowPadding = 0;
    	
    	mLocusDetailXOffset = 0;
    	// A centered panel would overflow the nearer edge, so the anchor is shifted toward the
    	// open side by half the panel minus the space plus 10dp. This mutates the caller's Point.
    	// At density 1, with a 600px panel at x=100 on a 1080px screen: offset is 300-100+10=210,
    	// x becomes 310, and the arrow padding is 100-14=86.
    	if(widthOffset < locusDetailWidth / 2){
    		if(width < widthRight){
    			mLocusDetailXOffset = locusDetailWidth / 2 - widthOffset + xBorderOffset;
    			anchor.x += mLocusDetailXOffset;
    			arrowPadding = width - xArrowBorder;
    		}else{
    			mLocusDetailXOffset = -(locusDetailWidth / 2 - widthOffset + xBorderOffset);
    			anchor.x += mLocusDetailXOffset;
    			arrowPadding = locusDetailWidth - widthRight + xArrowBorder - WUtils.dipToPixel(6);
    		}
    	}else{
    		arrowPadding = locusDetailWidth / 2 - WUtils.dipToPixel(4);
    	}
    	// Keeps the arrow padding between 4dp and the panel width minus 20dp.
    	if(arrowPadding < WUtils.dipToPixel(4)){
    		arrowPadding = WUtils.dipToPixel(4);
    	}else if(arrowPadding >= locusDetailWidth - WUtils.dipToPixel(20)){
    		arrowPadding = locusDetailWidth - WUtils.dipToPixel(20);
    	}
    	viewArrow.setPadding(arrowPadding,0,0,0);
    	return locusDetailWidth;
    }
    
    public void clearDetailView(){
    	if(mLocusDetailView != null){
    		mViewDetailContent.removeView(mLocusDetailView);
    	}
    	mLocusDetailView = null;
    }
    
    public void setDetailView(View view, Point anchor, XMarker locusMarker) {
    	setDetailView(view, anchor, locusMarker.getPosition());
    }
    
    public void setDetailView(View view, Point anchor, XLatLng anchorMap) {
    	// Runs first so only one panel exists at a time. It also removes the circle, so
    	// setDetailCircle must follow this call for a circle to remain.
    	clearSelectStatus();
    	mViewDetailContent.addView(view, new FrameLayout.LayoutParams(view.getMeasuredWidth(), 
                view.getMeasuredHeight(), Gravity.LEFT));
    	ViewHelper.setTranslationX(view, anchor.x);
        ViewHelper.setTranslationY(view, anchor.y);
        mLocusDetailView = view;
        mLocusDetailViewAnchor = anchorMap;
    	
    	// A negative y means the panel's top would be above the view, so the map is scrolled
    	// vertically by that amount.
    	if(anchor.y < 0){
    		mActivity.getMap().animateCamera(XCameraUpdateFactory.scrollBy(0, anchor.y));
    	}
    }
    
    public void setDetailCircle(XLatLng latLng, float radius){
    	clearDetailCircle();
    	// A radius of zero or less just leaves the previous circle removed.
    	if(radius > 0){
    		mLocusDetailCircle = mActivity.getMap().addCircle(new XCircleOptions()
    		.center(latLng).radius(radius)
    		.fillColor(Color.argb(76, 115, 194, 255))
			.strokeColor(Color.rgb(32, 138, 220)).strokeWidth(2));
    		
    	}
    }
    
    /**
     * 动态出现详情面板
     * @param xOffset 缩放中心X
     */
    public void animateShowDetailView(int xOffset) {
        // Grows the panel from zero to full size over 200 ms, pivoting at xOffset on its bottom
        // edge. Does nothing when no panel is shown.
        View view = mLocusDetailView;
        if (view != null) {
            ViewHelper.setPivotX(view, xOffset);
            ViewHelper.setPivotY(view, view.getMeasuredHeight());
            ObjectAnimator.ofFloat(view, "scaleX", 0, 1).setDuration(200).start();
            ObjectAnimator.ofFloat(view, "scaleY", 0, 1).setDuration(200).start();
        }
    }
    
    public int getLocusDetailXOffset() {
		return mLocusDetailXOffset;
	}
    
    public int getLocusDetailYOffset() {
		return mLocusDetailYOffset;
	}
    
    public void setLocusDetailXOffset(int mLocusDetailXOffset) {
		this.mLocusDetailXOffset = mLocusDetailXOffset;
	}
    
    /**
     * Callers set this; onMapCameraChange adds it to the projected y.
     */
    public void setLocusDetailYOffset(int mLocusDetailYOffset) {
		this.mLocusDetailYOffset = mLocusDetailYOffset;
	}

	@Override
	public void onMapCameraChange(XCameraPosition cameraPosition) {
		// Both are needed; clearSelectStatus nulls the anchor and clearDetailView nulls the view.
		if(mLocusDetailView != null && mLocusDetailViewAnchor != null){
			XLatLng latLng = mLocusDetailViewAnchor;
			Point anchor = mActivity.getMap().getProjection().toScreenLocation(latLng);
			// Reapplies the same shift used when the panel was placed, so it keeps its position
			// relative to the map point.
			anchor.x += mLocusDetailXOffset;
			anchor.y += mLocusDetailYOffset;
			
            ViewHelper.setTranslationX(mLocusDetailView, anchor.x);
            ViewHelper.setTranslationY(mLocusDetailView, anchor.y);
		}
	}

}
