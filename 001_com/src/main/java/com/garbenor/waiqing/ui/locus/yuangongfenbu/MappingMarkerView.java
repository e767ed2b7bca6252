/*
 * Draws map markers as Android views layered over the map, grouping subordinate locations into
 * clusters through MarkerClusterManager and placing each view by projecting its cluster's position
 * to screen pixels. Adding locations queues them, grows a bounds box around them and animates the
 * camera to fit it. When the camera move ends, clusters are rebuilt for the new zoom, pooled views
 * are rebound, and the queued locations are clustered; a location that forms a new single-user
 * cluster drops in from above the screen. Three kinds of flag order this work: stopLoading blocks
 * everything after stop(), ismapanimation marks a camera move, and per-cluster animation flags
 * hold back further adds until every drop ends.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.XApplication;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMap;
import com.garbenor.map.XProjection;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MarkerClusterManager.MarkerCluster;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MappingMarkerView extends FrameLayout implements XMapActivity.OnMapCameraChangePlugin,XMapActivity.OnMapCameraChangeFinishPlugin{
	
	private XMap map;
	
	private boolean stopLoading;
	/**
	 * Consumes the first onMapCameraChange after construction without moving markers; any call
	 * made while stopped also clears it, and neither start() nor stop() sets it again.
	 */
	private boolean isfirstMapCameraChange;
	/**
	 * Set by updateMapPosition and onMapCameraChange, cleared by onMapCameraChangeFinish and stop;
	 * while set, queued adds are not drained and no drop animation starts.
	 */
	private boolean ismapanimation;
	private List<MarkerCluster<SubordinateLocation>> waiteAnimateList;//等待显示动画的列表
	/**
	 * Locations move from here to waiteAddAnimateList once the bounds take them in, and are
	 * clustered only in onMapCameraChangeFinish.
	 */
	private List<SubordinateLocation> waiteAddList;//等待加入地图的列表
	private List<SubordinateLocation> waiteAddAnimateList;//等待加入并动画显示的列表
	/**
	 * 点聚合实例
	 */
	private MarkerClusterManager<SubordinateLocation> markercluster;
	/**
	 * Clusters are recreated on each camera finish, so this map is cleared and refilled there
	 * rather than kept across moves.
	 */
	private HashMap<MarkerCluster<SubordinateLocation>, View> markerToView;
	private MarkerViewRecycle markerviewRecyle;
	private MappingMarkerViewCreater viewcreater;
	
	/** 地图边界 */
	private XLatLngBounds bounds;
	/** 地图显示区域的中心 */
	private XLatLng center;
	
	public MappingMarkerView(Context context,XMap map) {
		super(context);
		stopLoading = false;
		isfirstMapCameraChange = true;
		init(map);
	}
	
	private void init(XMap map){
		this.map = map;
		waiteAnimateList = new LinkedList<MarkerCluster<SubordinateLocation>>();
		waiteAddList = new LinkedList<SubordinateLocation>();
		waiteAddAnimateList = new LinkedList<SubordinateLocation>();
		markercluster = new MarkerClusterManager<SubordinateLocation>(map);
		markerToView = new HashMap<MarkerCluster<SubordinateLocation>, View>();
		markerviewRecyle = new MarkerViewRecycle();
		viewcreater = new CommonMappingMarkerViewCreater();
	}
	
	public void setMappingMarkerViewCreater(MappingMarkerViewCreater creater){
		this.viewcreater = creater;
	}
	
	public void start(){
		stopLoading = false;
	}
	
	/**
	 * Besides clearing all queues and clusters, removeAll detaches every child view, so a later
	 * start() begins from an empty layer; clearing bounds makes the next add build a fresh box
	 * around its first location.
	 */
	public void stop(){
		stopLoading = true;
		waiteAnimateList.clear();
		waiteAddList.clear();
		waiteAddAnimateList.clear();
		markercluster.cleanAll();
		markerToView.clear();
		markerviewRecyle.removeAll();
		
		ismapanimation = false;
		bounds = null;
	}
	
	public void add(List<SubordinateLocation> items){
		for(SubordinateLocation i : items){
			add(i);
		}
	}
	
	public void add(SubordinateLocation items){
		checkAddMarkerWithAdd(items);
	}
	
	/**
	 * Returns true only when it starts a camera animation; a null item adds nothing and just
	 * retries draining what is already queued.
	 */
	protected boolean checkAddMarkerWithAdd(SubordinateLocation item){
		if(stopLoading){
			return false;
		}
		
		if(item != null){
			waiteAddList.add(item);
		}
		
		// Queued items are drained only when neither the camera nor any marker is animating.
		// Otherwise they stay in waiteAddList until a later add, the end of a drop animation or
		// the end of a camera move.
		if(ismapanimation == false){
			if(hasMarkerAnimate() == false){
				if(waiteAddList.size() > 0){
					boolean changemap = false;
					for(SubordinateLocation i : waiteAddList){
						updateMapViewBounds(new XLatLng(i.lr.lat, i.lr.lng));
						changemap = true;
					}
					waiteAddAnimateList.addAll(waiteAddList);
					waiteAddList.clear();
					if(changemap == true){
						// The camera move ends in onMapCameraChangeFinish, which clusters the
						// locations just moved to waiteAddAnimateList.
						return updateMapPosition();
					}
				}
			}
		}
		return false;
	}
	
	protected void updateMarkers(){
		for(MarkerCluster<SubordinateLocation> marker : markercluster.mMarkerClusters){
			updateMarker(marker);
		}
	}
	
	/**
	 * Skips clusters that are dropping or waiting to drop, so the animation keeps control of their
	 * Y. Anchors the view's bottom centre on the point: point (300,500) with an 80x100 view gives
	 * x=260, y=400.
	 */
	protected void updateMarker(MarkerCluster<SubordinateLocation> marker){
		if(marker.isAnimation || marker.isWaiteAnimation){
			return;
		}
		XProjection projection = map.getProjection();
		View view = markerToView.get(marker);
		if(view != null){
			final Point point = projection.toScreenLocation(marker.showUserPointLatLng);
			final int width = view.getMeasuredWidth();
			final int height = view.getMeasuredHeight();
			ViewHelper.setX(view, point.x - width/2);
			ViewHelper.setY(view, point.y - height);
		}
	}
	
	@Override
	public void onMapCameraChange(XCameraPosition position) {
		// The map's first camera callback is ignored.
		if(stopLoading || isfirstMapCameraChange){
			isfirstMapCameraChange = false;
			return;
		}
		this.updateMarkers();
		ismapanimation = true;
	}

	@Override
	public void onMapCameraChangeFinish(XCameraPosition position) {
		if(stopLoading){
			return;
		}
		ismapanimation = false;
		markercluster.updateMarkerClustersUnsort();
		// Views are hidden back into the pool first so each rebuilt cluster can take one again
		// below.
		for (View marker : markerToView.values()) {
			markerviewRecyle.recycleMarkerView(marker);
		}
		markerToView.clear();
		for(MarkerCluster<SubordinateLocation> marker : markercluster.getMarkerClusters()){
			final View view = markerviewRecyle.getMarkerView();
			updateMarkerCluster(marker, view);
		}
		updateMarkers();
		
		while(waiteAddAnimateList.size() > 0){
			SubordinateLocation sub = waiteAddAnimateList.remove(0);
			MarkerCluster<SubordinateLocation> marker = markercluster.add(sub);
			// A single-user cluster is new and gets its own view and a drop; otherwise the
			// location joined an existing cluster whose view is rebound to show the new count. A
			// null result means the manager rejected the location.
			if(marker != null && marker.includeUsers.size() == 1){
				final View view = markerviewRecyle.getMarkerView();
				updateMarkerCluster(marker, view);
				checkNeedAnimateMarkerWithAddMarker(marker);
			}else{
				if(marker != null){
					updateMarkerCluster(marker, markerToView.get(marker));
				}
			}
		}
		// Sorting puts northern clusters first, and bringing each to front in that order leaves
		// southern markers drawn on top of northern ones.
		markercluster.sortMarkerClusters();
		
		for(MarkerCluster<SubordinateLocation> marker : markercluster.getMarkerClusters()){
			markerToView.get(marker).bringToFront();
		}
		// Locations queued while the camera was moving get another chance to run.
		checkAddMarkerWithAdd(null);
	}
	
	private boolean hasMarkerAnimate(){
		for(MarkerCluster<SubordinateLocation> marker : markercluster.mMarkerClusters){
			if(marker.isAnimation == true || marker.isWaiteAnimation == true){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true when a camera animation was started; it does nothing once stopped.
	 */
	private boolean updateMapPosition(){
		boolean upresult = false;
		if(stopLoading != true){
			XCameraUpdate update = getMapViewSize();
			if(null != update){
				ismapanimation = true;
				map.animateCamera(update);
				upresult = true;
			}
		}
		return upresult;
	}
	
	private void onMarkerAnimateFinish(){
		checkAddMarkerWithAdd(null);
	}
	
	/**
	 * Flagging the cluster as waiting makes hasMarkerAnimate true, so further adds stay queued
	 * until its drop ends. While the camera is moving, queued clusters remain in waiteAnimateList
	 * until a later call of this method.
	 */
	protected boolean checkNeedAnimateMarkerWithAddMarker(MarkerCluster<SubordinateLocation> markered){
		if(markered != null){
			markered.isAnimation = false;
			markered.isWaiteAnimation = true;
			waiteAnimateList.add(markered);
		}
		boolean animateresult = false;
		if(ismapanimation == false){
			//根据目标的location设置位置，纵向位置在动画里面设置
			while(waiteAnimateList.size() > 0){
				animateresult = true;
				final MarkerCluster<SubordinateLocation> marker = waiteAnimateList.remove(0);
				final XProjection projection = map.getProjection();
				final View view = markerToView.get(marker);
				final Point point = projection.toScreenLocation(marker.showUserPointLatLng);
				final int width = view.getMeasuredWidth();
				final int height = view.getMeasuredHeight();
				
				// Animates the top edge from -width, above the screen, down to its resting place:
				// width 80, height 100 and point.y 500 run from -80 to 400 over 200 ms, speeding
				// up.
				ValueAnimator drop = ValueAnimator.ofFloat(0 - width, point.y - height);
				drop.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						ViewHelper.setY(view, (Float)animation.getAnimatedValue());
					}
				});
				drop.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						marker.isAnimation = true;
						marker.isWaiteAnimation = false;
					}
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						marker.isAnimation = false;
						marker.isWaiteAnimation = false;
						// Re-anchors the view to the projected point, which may have moved during
						// the drop, then retries queued adds.
						updateMarker(marker);
						onMarkerAnimateFinish();
					}
					@Override
					public void onAnimationCancel(Animator animation) {
						marker.isAnimation = false;
						marker.isWaiteAnimation = false;
						updateMarker(marker);
						onMarkerAnimateFinish();
					}
				});
				drop.setInterpolator(new AccelerateInterpolator(1.4f));
				drop.setDuration(200);
				drop.start();
				// X is set once at the start; only Y changes during the drop.
				ViewHelper.setX(view, point.x - width/2);
			}
		}
		
		return animateresult;
	}
	
	/**
	 * 更新地图显示区域
	 * @param latlng
	 */
	protected void updateMapViewBounds(XLatLng latlng){
		// The first location sets the centre 0.002 east of it and a box of ±0.002 around that
		// centre, so the location sits on the west edge: lat 30, lng 120 gives centre (30,
		// 120.002) and box (29.998, 120.000) to (30.002, 120.004).
		if(bounds == null){
			center = new XLatLng(latlng.latitude, latlng.longitude + 0.002);
			bounds = new XLatLngBounds(new XLatLng(center.latitude - 0.002, center.longitude - 0.002), 
					new XLatLng(center.latitude + 0.002, center.longitude + 0.002));
		}
		// The point is included directly; then the box is widened to the centre plus or minus the
		// largest offset of its previous corners, so it grows roughly square about the centre.
		if(latlng != null && bounds.contains(latlng) == false){
			XLatLng northeast = bounds.getNortheast();
			XLatLng southwest = bounds.getSouthwest();
			bounds = bounds.including(latlng);
			double max = Math.abs(northeast.latitude - center.latitude);
			double temvalue1 = Math.abs(northeast.longitude - center.longitude);
			double temvalue2 = Math.abs(southwest.latitude - center.latitude);
			double temvalue3 = Math.abs(southwest.longitude - center.longitude);
			max = max < temvalue1 ? temvalue1 : max;
			max = max < temvalue2 ? temvalue2 : max;
			max = max < temvalue3 ? temvalue3 : max;
			bounds = bounds.including(new XLatLng(center.latitude + max, center.longitude + max));
			bounds = bounds.including(new XLatLng(center.latitude - max, center.longitude - max));
		}
	}
	
	/** 获取地图显示的区域bounds */
	protected XCameraUpdate getMapViewSize(){
		if(bounds != null) {
			// Fits the box in view with 50 dp of padding on each side.
			return XCameraUpdateFactory.newLatLngBounds(bounds, SystemUtils.dipToPixel(getContext(), 50));
		}
		return null;
	}
	
	
	/**
	 * A null view, as when markerToView has no entry for the cluster, leaves the cluster unbound.
	 */
	protected void updateMarkerCluster(MarkerCluster<SubordinateLocation> c,View view){
		if(view != null){
			viewcreater.updateView(view, c.showUser,c.includeUsers.size());
			markerToView.put(c, view);
		}
	}
	
	/**
	 * 地图Marker的View复用类
	 *
	 */
	private class MarkerViewRecycle{
		/**
		 * Pooled views stay children of this layout, hidden with GONE rather than detached, so
		 * reuse needs no re-adding.
		 */
		private List<View> recycleviews;
		public MarkerViewRecycle(){
			recycleviews = new LinkedList<View>();
		}
		public View getMarkerView(){
			View view;
			if(recycleviews.size() > 0){
				view = recycleviews.remove(0);
				view.setVisibility(View.VISIBLE);
			}else{
				view = createMarkerView();
			}
			return view;
		}
		public void recycleMarkerView(View view){
			recycleviews.add(view);
			view.setVisibility(View.GONE);
		}
		
		public void removeAll(){
			recycleviews.clear();
			// Also removes views still in use, since it clears every child of this layout.
			removeAllViews();
		}
		private View createMarkerView(){
			final View view = viewcreater.createView();
			addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			return view;
		}
	}
	
	private static class CommonMappingMarkerViewCreater implements MappingMarkerViewCreater{
		@Override
		public View createView() {
			final View view = LayoutInflater.from(XApplication.getApplication()).inflate(R.layout.locus_realtimereview_ampview_avatarmarker, null);
			view.findViewById(R.id.marker).setBackgroundResource(R.drawable.track_map2_user);
			return view;
		}
		@Override
		public void updateView(View view, final SubordinateLocation showuser, int number) {
			if(view != null){
				ImageView head = (ImageView) view.findViewById(R.id.head);
				TextView tvnumber = (TextView) view.findViewById(R.id.number);
				TextView name = (TextView) view.findViewById(R.id.name);
				XApplication.setBitmap(head, showuser.subordinate.getPicUrl(), R.drawable.avatar_user);
				name.setText(showuser.subordinate.getName());
				if(number > 1){
					view.findViewById(R.id.numberbg).setVisibility(View.VISIBLE);
					tvnumber.setText(String.valueOf(number));
				}else{
					view.findViewById(R.id.numberbg).setVisibility(View.GONE);
				}
				// Measuring with unspecified specs gives valid measured sizes before any layout
				// pass, which the positioning and drop code read. The count badge shows only when
				// a cluster holds more than one user.
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
		}
	}

	/**
	 * createView returns a view that the pool attaches itself; updateView leaves the view
	 * measured, since positioning reads its measured size.
	 */
	public interface MappingMarkerViewCreater{
		public View createView();
		public void updateView(View view,SubordinateLocation showuser,final int number);
	}
}
