/*
 * Hosts a map screen that, when locating is switched on, gets the device location, stores it, can
 * mark it, and moves the camera to it, while passing map events on to registered plugins. onCreate
 * builds the bottom tabs and the map, onPostCreate starts a location request, and the first
 * onResume applies the last known location and registers the map listeners. Each new position goes
 * through onSetMyLocation, which stores it, and then onMoveCameraToMyLocation, which plugins may
 * veto and which also fits any added points into view. Subclasses change behavior by overriding
 * isAddMyLocationMarker, isContinueLocate and getDefaultZoom.
 */
package com.garbenor.waiqing.map;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.map.MapUtils;
import com.garbenor.map.OnCameraChangeListener;
import com.garbenor.map.OnMapClickListener;
import com.garbenor.map.OnMapLoadedListener;
import com.garbenor.map.OnMarkerClickListener;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XCircle;
import com.garbenor.map.XCircleOptions;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class XMapActivity extends BaseActivity implements XLocationManager.OnGetLocationListener,
		OnCameraChangeListener,OnMarkerClickListener,OnMapLoadedListener,OnMapClickListener,View.OnClickListener{
	
	/**
	 * Created once by initMap; mMapView is the view it returns.
	 */
	private XMap			mMap;
	private View			mMapView;
	/**
	 * False until the first onMoveCameraToMyLocation that no plugin vetoes; it decides between the
	 * default zoom and keeping the current zoom.
	 */
	private boolean		mHasSetZoom;
	private boolean		mIsMapLoaded;
	
	/**
	 * Points kept in view together with my location. The list is created lazily, duplicates are
	 * kept, and nothing in this class removes entries.
	 */
	private List<XLatLng>	mMoveCameraContainLocations;
	private int			mLocateMyViewId;
	
	/**
	 * True only while onClick runs locateMy, so code reached synchronously from that call can tell
	 * the move came from the button.
	 */
	private boolean		mIsLocateByClickBtn;
	
	/**
	 * Read in onPostCreate, setUpMapIfNeeded and onDestroy, so it must be set before onPostCreate
	 * (for example in a subclass onCreate) for a location request to start.
	 */
	private boolean 	mIsLocate;

	/**
	 * Makes setUpMapIfNeeded run on the first onResume only, not on every return to the screen.
	 */
	private boolean	mHasResumeLocate;
	
	private TabButtonAdapter mTabButtonAdapter;
	
	/**
	 * Last stored location. The marker and circle are created on first use and reset to null by
	 * clear().
	 */
	private XLocation		mMyLocation;
	private XMarker			mMyLocationMarker;
	private XCircle		mMyLocationCircle;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTabButtonAdapter = WUtils.initBottomTabUI(this);
		initMap();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels only when locating was on, which matches the request made in onPostCreate.
		if (isLocate()) {
			XLocationManager.cancelLocationListener(this);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_map;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		if (isLocate()) {
			// The dialog is dismissed in onGetLocationFinished on both success and failure.
			showXProgressDialog(getString(R.string.locating));
			XLocationManager.requestGetLocation(this);
		}
	}
	
	protected void initMap(){
		// The null check lets both onCreate and setUpMapIfNeeded call this without building a
		// second map.
		if(mMap==null){
			mMap = new XMap(this, R.id.map);
			mMapView = mMap.getView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!mHasResumeLocate){
			mHasResumeLocate = true;
			setUpMapIfNeeded();
		}
	}
	
	public void setIsLocate(boolean bIsLocate){
		mIsLocate = bIsLocate;
	}
	
	public final boolean isLocate(){
		return mIsLocate;
	}
	
	public void addMyLocationMarker(){
		if(mMap!=null && mMyLocation!=null){
			addMyLocationMarker(mMyLocation);
		}
	}
	
	/**
	 * Defaults to false, so onSetMyLocation only stores locations; returning true draws the marker
	 * and accuracy circle.
	 */
	public boolean isAddMyLocationMarker(){
		return false;
	}
	
	public void addMoveCameraToMyLocationContain(XLatLng latLng){
		if(mMoveCameraContainLocations == null){
			mMoveCameraContainLocations = new ArrayList<XLatLng>();
		}
		mMoveCameraContainLocations.add(latLng);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 如果控件加载好了可以给地图设置各种地图设置，属性，移动位置等
	 **/
	protected void setUpMapIfNeeded() {
		initMap();
		
		if (isLocate()) {
			// The cached fix lets the camera move before the fresh request from onPostCreate
			// returns.
			XLocation location = XLocationManager.getLastKnownLocation();
			if(location!=null){
				XLatLng position = new XLatLng(location.getLatitude(), location.getLongitude());
				onSetMyLocation(location);
				onMoveCameraToMyLocation(position);
			}
		}
		
		// Listeners are registered here, so no marker, camera, load or click callbacks arrive
		// before the first onResume.
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMapLoadedListener(this);
		mMap.setOnMapClickListener(this);
	}
	
	public interface OnMarkerClickPlugin extends ActivityBasePlugin{
		public boolean onMarkerClicked(XMarker marker);
	}
	@Override
	public boolean onMarkerClick(XMarker marker) {
		// Plugins are asked in the order getPlugins returns them. The first that returns true
		// consumes the click and the rest are not asked; false lets the map handle it.
		for(OnMarkerClickPlugin p : getPlugins(OnMarkerClickPlugin.class)){
			if(p.onMarkerClicked(marker)){
				return true;
			}
		}
		return false;
	}
	
	public interface OnMapClickPlugin extends ActivityBasePlugin{
		public void onMapClick(XLatLng latLng);
	}
	@Override
	public void onMapClick(XLatLng latLng) {
		for(OnMapClickPlugin p : getPlugins(OnMapClickPlugin.class)){
			p.onMapClick(latLng);
		}
	}
	
	public interface OnMapLoadedPlugin extends ActivityBasePlugin{
		public void onMapLoaded();
	}
	@Override
	public void onMapLoaded() {
		// The flag is set before plugins are notified, so any of them calling isMapLoaded sees
		// true.
		mIsMapLoaded = true;
		for(OnMapLoadedPlugin p : getPlugins(OnMapLoadedPlugin.class)){
			p.onMapLoaded();
		}
	}
	
	public void setLocateMyViewId(int nViewId){
		mLocateMyViewId = nViewId;
		// If the view is not found, the id is still stored but no listener is attached, so onClick
		// never fires for it.
		View v = findViewById(nViewId);
		if(v!=null){
			v.setOnClickListener(this);
		}
	}
	
	public boolean isMapLoaded(){
		return mIsMapLoaded;
	}
	
	public TabButtonAdapter getTabButtonAdapter(){
		return mTabButtonAdapter;
	}

	@Override
	public void onClick(View v) {
		if(mLocateMyViewId == v.getId()){
			mIsLocateByClickBtn = true;
			locateMy();
			mIsLocateByClickBtn = false;
		}
	}
	
	public boolean isLocateByClickBtn(){
		return mIsLocateByClickBtn;
	}
	
	public void locateMy(){
		// Reapplies the stored location without a new request. It does nothing before the first
		// fix.
		if(mMyLocation!=null){
			onSetMyLocation(mMyLocation);
			onMoveCameraToMyLocation(MapUtils.toLatLng(mMyLocation));
		}
	}
	
	public XMap getMap(){
		return mMap;
	}
	
	public void clear() {
		// Clearing the map removes the marker and circle, so the fields are nulled and the next
		// addMyLocationMarker adds new ones instead of updating removed ones.
		mMap.clear();
		mMyLocationMarker = null;
		mMyLocationCircle = null;
	}
	
	public View getMapView(){
		return mMapView;
	}
	
	public float getDefaultZoom(){
		return 12f;
	}
	
	public XLocation getMyLocation(){
		return mMyLocation;
	}

	
	public interface OnMapCameraChangePlugin extends ActivityBasePlugin{
		public void onMapCameraChange(XCameraPosition cameraPosition);
	}
	@Override
	public void onCameraChange(XCameraPosition cameraPosition) {
		for(OnMapCameraChangePlugin p : getPlugins(OnMapCameraChangePlugin.class)){
			p.onMapCameraChange(cameraPosition);
		}
	}
	
	public interface OnMapCameraChangeFinishPlugin extends ActivityBasePlugin{
		public void onMapCameraChangeFinish(XCameraPosition cameraPosition);
	}
	@Override
	public void onCameraChangeFinish(XCameraPosition cameraPosition) {
		for(OnMapCameraChangeFinishPlugin p : getPlugins(OnMapCameraChangeFinishPlugin.class)){
			p.onMapCameraChangeFinish(cameraPosition);
		}
	}
	
	protected void onSetMyLocation(XLocation location){
		if(location!=null){
			mMyLocation = location;
			
			if (isAddMyLocationMarker()) {
				addMyLocationMarker(location);
			}
		}
	}
	
	public void addMyLocationMarker(XLocation myLocation){
		XLatLng latLng = MapUtils.toLatLng(myLocation);
		// The first call adds a marker centred on the point with anchor 0.5, 0.5; later calls only
		// move it.
		if(mMyLocationMarker==null){
			XMarkerOptions markerOption = new XMarkerOptions()
				.position(latLng)
				.anchor(0.5f, 0.5f)
				.icon(XBitmapDescriptorFactory.fromResource(R.drawable.track_map_dot));
			mMyLocationMarker = mMap.addMarker(markerOption);
		}else{
			mMyLocationMarker.setPosition(MapUtils.toLatLng(myLocation));
		}
		
		// The radius equals getAccuracy() of the location. The circle is added once with a partly
		// transparent fill and an opaque stroke, then moved and resized in place.
		if(mMyLocationCircle==null){
			int default_color = Color.argb(0x4c, 0x73, 0xc2, 0xff);
			mMyLocationCircle = mMap.addCircle(new XCircleOptions()
	        	.center(latLng)
	        	.radius(myLocation.getAccuracy())
	        	.fillColor(default_color)
	        	.strokeColor(Color.rgb(0x20,0x8a,0xdc))
	        	.strokeWidth(2));
		}else{
			mMyLocationCircle.setCenter(latLng);
			mMyLocationCircle.setRadius(myLocation.getAccuracy());
		}
	}
	
	@Override
	public void onGetLocationFinished(XLocation location, boolean bSuccess) {
		// Dismissed first so the dialog closes on both success and failure.
		dismissXProgressDialog();
		if(bSuccess){
			onSetMyLocation(location);
			onMoveCameraToMyLocation(MapUtils.toLatLng(location));
			
			// With the default isContinueLocate of false, listening stops after the first
			// successful fix. On failure the listener stays registered until onDestroy.
			if(!isContinueLocate()){
				XLocationManager.cancelLocationListener(this);
			}
		}else{
			mToastManager.show(R.string.toast_locate_fail);
		}
	}
	
	public boolean isContinueLocate(){
		return false;
	}
	
	public void moveCameraToContainMyLocation(){
		onMoveCameraToMyLocation(MapUtils.toLatLng(getMyLocation()));
	}
	
	public boolean hasMoveCameraToMyLocationContainPositions(){
		return !WUtils.isCollectionEmpty(mMoveCameraContainLocations);
	}
	
	public interface OnCheckMoveCameraToMyLocationPlugin extends ActivityBasePlugin{
		public boolean onCheckMoveCameraToMyLocation(XLatLng position);
	}
	
	// 默认处理：包含先前添加的所有点以及position
	protected void onMoveCameraToMyLocation(XLatLng position){
		// Plugins are consulted only when a position is given; a veto returns before mHasSetZoom
		// is set.
		if(position!=null){
			// any plugin that rejects the move stops it entirely
			for(OnCheckMoveCameraToMyLocationPlugin p : getPlugins(OnCheckMoveCameraToMyLocationPlugin.class)){
				if(!p.onCheckMoveCameraToMyLocation(position)){
					return;
				}
			}
		}
		// Example: with two added points and a position, the bounds cover all three and are padded
		// by 10 dip converted to pixels.
		if (!WUtils.isCollectionEmpty(mMoveCameraContainLocations)) {
			XLatLngBounds.Builder builder = new XLatLngBounds.Builder();
			if (position != null) {
				builder.include(position);
			}
			for (XLatLng temp : mMoveCameraContainLocations) {
				builder.include(temp);
			}
			mMap.animateCamera(XCameraUpdateFactory.newLatLngBounds(
					builder.build(), WUtils.dipToPixel(10)));
		} else if (position != null) {
			XCameraPosition cameraPosition = mMap.getCameraPosition();
			// If the map reports no camera position, the camera is not moved.
			if(cameraPosition!=null){
				// The first move uses getDefaultZoom (12 unless overridden); later moves keep the
				// current zoom so a user's zoom is not reset.
				mMap.animateCamera(XCameraUpdateFactory.newLatLngZoom(
						position, mHasSetZoom ? cameraPosition.getZoom() : getDefaultZoom()));
			}
		}
		// Set after either branch, even when no camera move happened.
		mHasSetZoom = true;
	}
	
	public interface MapVisibleChangePlugin extends ActivityBasePlugin{
		public void onMapVisibleChange(boolean bVisible);
	}
	
	public void notifyMapVisibleChange(boolean bVisible){
		for(MapVisibleChangePlugin p : getPlugins(MapVisibleChangePlugin.class)){
			p.onMapVisibleChange(bVisible);
		}
	}
}
