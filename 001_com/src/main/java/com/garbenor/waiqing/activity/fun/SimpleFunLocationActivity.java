/*
 * Shows one location, passed in the "data" extra as a LocationShowProtocol, on a map with a text
 * marker, and opens a popup above that marker. onMapLoaded builds the marker and centres the
 * camera at the default zoom. show lazily creates the popup, sizes it, and records the marker, and
 * every camera change repositions the popup over that marker. The popup's go button asks for route
 * planning from the user's own location to the shown point.
 */
package com.garbenor.waiqing.activity.fun;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.XApplication;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.MapUtilsEx;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;

/**
 * 一些功能的查看地点
 */
public class SimpleFunLocationActivity extends XMapActivity{
	
	/**
	 * Popup view, inflated once and reused; its tag holds the item whose details it shows.
	 */
	private View mCurrentSelectView;
	/**
	 * Marker the popup follows; onCameraChange passes it to updateCurrentSelectViewPos.
	 */
	private XMarker mCurrentMarker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the flag is in place while the base map activity creates
		// itself.
		setIsLocate(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public float getDefaultZoom() {
		// Camera zoom used in onMapLoaded when centring on the item.
		return 9f;
	}
	
	@Override
	public boolean isAddMyLocationMarker() {
		return true;
	}
	
	@Override
	public boolean onMarkerClick(XMarker marker) {
		Object item = marker.getObject();
		// Only markers carrying a LocationShowProtocol open the popup; the base handler still runs
		// for every marker.
		if(item != null && item instanceof LocationShowProtocol){
			show((LocationShowProtocol)item,marker);
		}
		return super.onMarkerClick(marker);
	}
	
	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		final LocationShowProtocol item = (LocationShowProtocol) getIntent().getSerializableExtra("data");
		mTextViewTitle.setText(item.getTitleName());
		
		// The marker icon is this styled TextView rendered to a bitmap, showing the item's marker
		// name.
		TextView tv = new TextView(this);
		SystemUtils.setTextColorResId(tv, R.color.white);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setBackgroundResource(R.drawable.track_map_blue);
		tv.setPadding(WUtils.dipToPixel(4), WUtils.dipToPixel(4), WUtils.dipToPixel(4), WUtils.dipToPixel(13));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(item.getMarkerName());
		final XMarker m = getMap().addMarker(new XMarkerOptions()
				.position(new XLatLng(item.getLat(), item.getLng()))
				.icon(XBitmapDescriptorFactory.fromView(tv)));
		m.setObject(item);
		
		// Registering the item's point here lets onMoveCameraToMyLocation go ahead, since that
		// override only moves when such points exist.
		addMoveCameraToMyLocationContain(new XLatLng(item.getLat(), item.getLng()));
		getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(
				new XLatLng(item.getLat(), item.getLng()), 
						getDefaultZoom()));
		// The popup is anchored by screen coordinates, so it is shown at once only if the marker
		// already projects inside the full screen rectangle.
		Point p = getMap().getProjection().toScreenLocation(m.getPosition());
		final Rect r = new Rect(0, 0, XApplication.getScreenWidth(), XApplication.getScreenHeight());
		if(r.contains(p.x, p.y)){
			show(item,m);
		}else{
			// 标记还未落在屏幕内时，等待地图移动完成后再显示弹窗
			getMapView().post(new Runnable() {
				
				@Override
				public void run() {
					// Re-checks on each posted pass and reposts itself until the marker is on
					// screen or the activity is finishing.
					Point p = getMap().getProjection().toScreenLocation(m.getPosition());
					if(r.contains(p.x, p.y)){
						show(item,m);
					}else if(!isFinishing()){
						getMapView().post(this);
					}
				}
			});
		}
	}
	
	/**
	 * Creates the popup on first use and then only makes it visible again, fills it from the item,
	 * measures it and places it over the marker; returns the popup view.
	 */
	public View show(LocationShowProtocol c,XMarker m){
		if(mCurrentSelectView == null){
			mCurrentSelectView = SystemUtils.inflate(this, R.layout.map_simple_popup);
			mCurrentSelectView.findViewById(R.id.tvGo).setOnClickListener(this);
			ViewGroup parent = (ViewGroup)findViewById(R.id.viewContent);
			// When the layout has no viewContent, a full-size FrameLayout overlay is added with
			// margins matching the map's visible area: content top 75 and map top 200 give a top
			// margin of 125.
			if(parent == null){
				Rect r = new Rect();
				getMapView().getGlobalVisibleRect(r);
				Rect rDector = new Rect();
				View viewContent = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
				viewContent.getGlobalVisibleRect(rDector);
				parent = new FrameLayout(this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, 
						FrameLayout.LayoutParams.MATCH_PARENT);
				lp.topMargin = r.top - rDector.top;
				lp.bottomMargin = rDector.bottom - r.bottom;
				addContentView(parent, lp);
			}
			parent.addView(mCurrentSelectView,new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}else{
			mCurrentSelectView.setVisibility(View.VISIBLE);
		}
		TextView tvName = (TextView)mCurrentSelectView.findViewById(R.id.tvName);
		TextView tvInfo = (TextView)mCurrentSelectView.findViewById(R.id.tvLocation);
		tvName.setText(c.getPopupName());
		tvInfo.setText(c.getLocation());
		mCurrentSelectView.setTag(c);
		
		// Measured with no limits to get its natural size, because positioning uses the measured
		// size rather than a laid-out one.
		mCurrentSelectView.measure(
				View.MeasureSpec.makeMeasureSpec(
						0 ,
						View.MeasureSpec.UNSPECIFIED ),
				View.MeasureSpec.makeMeasureSpec(
						0, View.MeasureSpec.UNSPECIFIED) );
		// A popup wider than the screen is re-measured at exactly the screen width so its text
		// wraps instead.
		if(mCurrentSelectView.getMeasuredWidth() > WQApplication.getScreenWidth()){
			mCurrentSelectView.measure(
					View.MeasureSpec.makeMeasureSpec(
							WQApplication.getScreenWidth() ,
							View.MeasureSpec.EXACTLY ),
					View.MeasureSpec.makeMeasureSpec(
							0, View.MeasureSpec.UNSPECIFIED) );
		}
		
		mCurrentMarker = m;
		updateCurrentSelectViewPos(m);
		return mCurrentSelectView;
	}
	
	/**
	 * Centres the popup horizontally on the marker and places its bottom edge at the top of the
	 * marker icon. For a marker at (540, 900), popup 400 by 120 and icon height 60: x = 540 − 200
	 * = 340 and y = 900 − 60 − 120 = 720. With no icon, 37dp is used as the icon height.
	 */
	public void updateCurrentSelectViewPos(XMarker m){
		if(m != null && mCurrentSelectView != null && mCurrentSelectView.getVisibility() == View.VISIBLE){
			XBitmapDescriptor bd = WUtils.getFirstItem(m.getIcons());
			Point p = getMap().getProjection().toScreenLocation(m.getPosition());
			if(p != null){
				ViewHelper.setTranslationX(mCurrentSelectView, p.x - mCurrentSelectView.getMeasuredWidth() / 2);
				ViewHelper.setTranslationY(mCurrentSelectView,
						p.y - (bd == null?SystemUtils.dipToPixel(this, 37):bd.getHeight())
						- mCurrentSelectView.getMeasuredHeight());
			}
		}
	}
	
	@Override
	public void onCameraChange(XCameraPosition position) {
		super.onCameraChange(position);
		updateCurrentSelectViewPos(mCurrentMarker);
	}
	
	@Override
	protected void onMoveCameraToMyLocation(XLatLng ll) {
		// The camera moves to the user's location only after a point has been registered for it.
		if(hasMoveCameraToMyLocationContainPositions()){
			super.onMoveCameraToMyLocation(ll);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.tvGo && mCurrentSelectView != null){
			LocationShowProtocol c = (LocationShowProtocol) mCurrentSelectView.getTag();
			if(c != null){
				// Route goes from the user's location to the item's coordinates, with the item's
				// location text as the destination label.
				MapUtilsEx.requestRoutePlanning(this, getMyLocation(), new XLatLng(c.getLat(), c.getLng()), 
						c.getLocation());
			}
		}
	}
		
	/**
	 * Data for one displayed location: the title name sets the page title, the marker name labels
	 * the marker, the popup name and location text fill the popup, and the location text also
	 * names the route destination. It is Serializable so it can travel as an intent extra.
	 */
	public interface LocationShowProtocol extends Serializable{
		public String getTitleName();
		public String getPopupName();
		public String getMarkerName();
		public double getLat();
		public double getLng();
		public String getLocation();
	}
	
	/**
	 * Builder-style value object; each setter returns this so calls can be chained before the
	 * object is put into the "data" extra.
	 */
	public static class SimpleLocationShow implements LocationShowProtocol{

		private static final long serialVersionUID = 1L;
		private String mTitleName;
		private String mPopupName;
		private String mMarkerName;
		private double mLat;
		private double mLng;
		private String mLocation;
		
		public SimpleLocationShow setTitleName(String name){
			mTitleName = name;
			return this;
		}
		
		public SimpleLocationShow setPopupName(String name){
			mPopupName = name;
			return this;
		}
		
		public SimpleLocationShow setMarkerName(String name){
			mMarkerName = name;
			return this;
		}
		
		public SimpleLocationShow setLat(double lat){
			mLat = lat;
			return this;
		}
		
		public SimpleLocationShow setLng(double lng){
			mLng = lng;
			return this;
		}
		
		public SimpleLocationShow setLocation(String location){
			mLocation = location;
			return this;
		}
		
		public String getTitleName() {
			return mTitleName;
		}
		public String getPopupName() {
			return mPopupName;
		}
		public String getMarkerName() {
			return mMarkerName;
		}
		public double getLat() {
			return mLat;
		}
		public double getLng() {
			return mLng;
		}
		public String getLocation() {
			return mLocation;
		}
		
	}

}
