/*
 * Draws subordinate locations on the map as clustered avatar markers, one marker per cluster. Data
 * arrives through replaceAll, add or stopLoadingProgressAnimate and is grouped by a
 * MarkerClusterManager, which is created in onAttachActivity, so the filter and data calls only
 * work after attach. Each marker view comes from an optional listener, or else from a default
 * avatar layout with a count badge. Each marker stores its cluster as its object, which the
 * text-view detail plugin reads on click. When the camera stops moving, the clusters are regrouped
 * only after the scale has changed enough, and markers are redrawn according to
 * needRefreshWhenMoveMap.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.map.XMapActivity.OnMapCameraChangeFinishPlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateViewAnimateListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewMarkerDetailPluginWithListView.MapViewMarkerCreater;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MarkerClusterManager.MarkerCluster;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.List;

public class MapViewWithMarkerClusterPlugin extends ActivityPlugin<XMapActivity>
		implements MapViewMarkerCreater, OnMapCameraChangeFinishPlugin,LookSubordinateViewAnimateListener{
	
	/**
	 * If the listener returns null, the default avatar view is built instead.
	 */
	public static interface MapMarkerViewCreateListener{
		public View interrupteMapMarkerViewCreate(String name, String pic_url,
				int includePointCount,
				SubordinateLocation m, MarkerCluster<SubordinateLocation> mc);
	}
	
	/**
	 * 0 means no scale has been recorded yet, which forces regrouping on the first camera stop.
	 */
	private float mLastScale = 0.0f;
	private MarkerClusterManager<SubordinateLocation> markercluster;
	private boolean moveMapWhenDataReplace;
	private MapMarkerViewCreateListener markerViewCreateListener;
	/**
	 * 0 keeps the layout's own marker background.
	 */
	private int markerbg;
	/**
	 * When true, markers are rebuilt on every camera stop, but only for clusters in the visible
	 * region. When false, all clusters are drawn and are redrawn only after a scale change.
	 */
	private boolean needRefreshWhenMoveMap = true;
	
	public MapViewWithMarkerClusterPlugin setMapMarkerViewCreateListener(
			MapMarkerViewCreateListener markerViewCreateListener) {
		this.markerViewCreateListener = markerViewCreateListener;
		return this;
	}
	
	public MapViewWithMarkerClusterPlugin setMoveMapWhenDataReplace(boolean moveMapWhenDataReplace) {
		this.moveMapWhenDataReplace = moveMapWhenDataReplace;
		return this;
	}
	
	public MapViewWithMarkerClusterPlugin setBackgroundResource(int markerbg) {
		this.markerbg = markerbg;
		return this;
	}
	
	public MapViewWithMarkerClusterPlugin setNeedRefreshWhenMoveMap(boolean needRefreshWhenMoveMap) {
		this.needRefreshWhenMoveMap = needRefreshWhenMoveMap;
		return this;
	}
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		markercluster = new MarkerClusterManager<SubordinateLocation>(mActivity.getMap());
	}
	
	public void setFilter(SubordinateLocationFilter<SubordinateLocation> filter){
		markercluster.setFilter(filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		markercluster.cleanAll();
	}
	
	/**
	 * The camera moves only when the map is loaded and there is at least one cluster.
	 */
	public void replaceAllWithMoveMap(List<SubordinateLocation> datas){
		replaceAll(datas);
		XCameraUpdate cu = changeMapViewSize();
		if (cu != null && mActivity.isMapLoaded()) {
			mActivity.getMap().moveCamera(cu);
		}
	}
	
	public void replaceAll(List<SubordinateLocation> datas){
		// Old markers must be removed before the data is replaced, because cleanAllMarkerUI walks
		// the manager's current clusters; reversing the order would leave the old markers on the
		// map.
		cleanAllMarkerUI();
		markercluster.replaceAll(datas);
		// Records the scale the new data was shown at, which is the baseline for the next camera
		// change; the false below skips a second regrouping call.
		mLastScale = mActivity.getMap().getScalePerPixel();
		updateAllMarkerUI(false);
	}
	
	public List<SubordinateLocation> getAll(){
		return markercluster.getAll();
	}
	
	public void add(List<SubordinateLocation> items){
		for(SubordinateLocation i:items){
			add(i);
		}
	}
	
	public void add(SubordinateLocation item){
		// updateMarkerUI ignores a null result from add.
		updateMarkerUI(markercluster.add(item));
	}
	
	public void cleanMap(){
		cleanAllMarkerUI();
		markercluster.cleanAll();
	}

	@Override
	public void onMapCameraChangeFinish(XCameraPosition arg0) {
		float perPixel = mActivity.getMap().getScalePerPixel();
		boolean needrefresh = false;
		// The change is relative to the current scale. For example, going from 10 to 10.9 gives
		// 0.9/10.9 ≈ 0.083, which triggers a refresh; going to 10.5 gives ≈ 0.048, which does not.
		if (mLastScale == 0 || Math.abs(mLastScale-perPixel)/perPixel >= 0.08) {
			needrefresh = true;
		}
		// Updated on every stop, so a zoom made in many steps each under 8% never triggers
		// regrouping.
		mLastScale = perPixel;
		if(needRefreshWhenMoveMap){
			cleanAllMarkerUI();
			updateAllMarkerUI(needrefresh);
		}else{
			if(needrefresh){
				cleanAllMarkerUI();
				updateAllMarkerUI(true);
			}
		}
	}
	
	protected void cleanAllMarkerUI() {
		Collection<MarkerCluster<SubordinateLocation>> clusters = markercluster.getMarkerClusters();
		for(MarkerCluster<SubordinateLocation> mc:clusters){
			if(mc.marker != null){
				mc.marker.remove();
				mc.marker = null;
			}
		}
	}
	
	protected void updateAllMarkerUI(boolean needrefresh){
		if(needrefresh){
			markercluster.updateMarkerClusters();
		}
		Collection<MarkerCluster<SubordinateLocation>> clusters = markercluster.getMarkerClusters();
		for(MarkerCluster<SubordinateLocation> c:clusters){
			updateMarkerUI(c);
		}
	}
	
	protected View createMarkerView(MarkerCluster<SubordinateLocation> mc){
		View view = LayoutInflater.from(WQApplication.getApplication())
				.inflate(R.layout.locus_realtimereview_ampview_avatarmarker,null);
		return view;
	}
	
	protected void updateMarkerUI(final MarkerCluster<SubordinateLocation> c) {
		if (c != null) {
			// Removing the old marker first keeps each cluster to at most one marker.
			if(c.marker != null){
				c.marker.remove();
				c.marker = null;
			}
			// The visible-region test applies only when needRefreshWhenMoveMap is true; otherwise
			// every cluster is drawn.
			if (!needRefreshWhenMoveMap || mActivity.getMap().getProjection().getVisibleRegion().getBounds().intersects(c.bounds)) {
				// The face shown is showUserInMarker when it is set, otherwise showUser; the badge
				// count is always the number of users in the cluster.
				if(c.showUserInMarker != null){
					updateMarkerCluster(c,createMarkerView(c.showUserInMarker.subordinate.getName(), c.showUserInMarker.subordinate.getPicUrl(), c.includeUsers.size(), c, c.showUserInMarker));
				}else{
					updateMarkerCluster(c,createMarkerView(c.showUser.subordinate.getName(), c.showUser.subordinate.getPicUrl(), c.includeUsers.size(), c, c.showUser));
				}
			}
		}
	}

	@Override
	public View createMarkerView(String pname, String pheadurl,
			int pnumber,
			MarkerCluster<SubordinateLocation> mc,
			SubordinateLocation m) {
		View view = null;
		if (markerViewCreateListener != null) {
			view = markerViewCreateListener
					.interrupteMapMarkerViewCreate(pname,
							pheadurl, pnumber, m, mc);
		}
		if(view == null){
			view = createMarkerView(mc);
			ImageView head = (ImageView) view.findViewById(R.id.head);
			TextView number = (TextView) view.findViewById(R.id.number);
			TextView name = (TextView) view.findViewById(R.id.name);
			XApplication.setBitmap(head, pheadurl, R.drawable.avatar_user);
			name.setText(pname);
			// The count badge is shown only for clusters of two or more users.
			if(pnumber > 1){
				number.setText(String.valueOf(pnumber));
			}else{
				view.findViewById(R.id.numberbg).setVisibility(View.GONE);
			}
			if(markerbg != 0){
				view.findViewById(R.id.marker).setBackgroundResource(markerbg);
			}
		}
		return view;
	}

	protected void updateMarkerCluster(MarkerCluster<SubordinateLocation> c, View view) {
		try{
			// If the map is not loaded, or building the bitmap runs out of memory, this cluster is
			// left without a marker (c.marker stays null).
			if(mActivity.isMapLoaded()){
				XMarker m = mActivity.getMap()
						.addMarker(
								new XMarkerOptions()
										.position(
												new XLatLng(
														c.showUser.lr.lat,
														c.showUser.lr.lng))
										.icon(XBitmapDescriptorFactory
												.fromView(view)));
				// The anchor at bottom-centre puts the marker's tip on showUser's position, even
				// when the view shows showUserInMarker.
				m.setAnchor(0.5f, 1f);
				m.setObject(c);
				c.marker = m;
			}
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	protected XCameraUpdate changeMapViewSize(){
		XCameraUpdate cu = null;
		// With one cluster, the camera only recentres; with several, the bounds start at the first
		// cluster and grow to include each, with 100 padding; with none, null is returned.
		if (markercluster.getMarkerClusters().size() == 1) {
			cu = XCameraUpdateFactory
					.changeLatLng(markercluster.getMarkerClusters().get(0).showUserPointLatLng);
		}else if(markercluster.getMarkerClusters().size() > 1){
			XLatLngBounds bounds = new XLatLngBounds(
					markercluster.getMarkerClusters().get(0).showUserPointLatLng,
					markercluster.getMarkerClusters().get(0).showUserPointLatLng);
			for(MarkerCluster<SubordinateLocation> c:markercluster.getMarkerClusters()){
				bounds = bounds.including(c.showUserPointLatLng);
			}
			cu = XCameraUpdateFactory.newLatLngBounds(bounds, 100);
		}
		return cu;
	}

	/**
	 * Measures the view with no size limits, lays it out at its natural size, and returns its
	 * drawing cache.
	 */
	public static Bitmap getViewBitmap(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
	
	@Override
	public void startLoadingProgressAnimate() {
		// Starting a load clears both the markers and the stored data.
		cleanMap();
	}
	
	@Override
	public void stopLoadingProgressAnimate() {
		// Only the first listener's data is used, looked up by the activity's class name.
		Collection<BaseLocusTabDataListener> listener = ((XMapActivity)mActivity).getPlugins(BaseLocusTabDataListener.class);
		for(BaseLocusTabDataListener l:listener){
			if(!moveMapWhenDataReplace){
				replaceAll(l.getSubordinateLocation(((XMapActivity)mActivity).getClass().getName()));
			}else{
				replaceAllWithMoveMap(l.getSubordinateLocation(((XMapActivity)mActivity).getClass().getName()));
			}
			break;
		}
	}
	
	
}
