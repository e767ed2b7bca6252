/*
 * Fetches a chosen user's geofences over HTTP, draws each fence as a translucent fill with a
 * dotted outline on the map, and caches the lists by user id. A request starts from a click on a
 * one-user marker cluster or from refresh through the FenceInterface. Both set waiteUid and push
 * the LocusGetFence event, which GetFenceRunner serves by posting the id and an optional day_time
 * and parsing the reply into Fence objects. onActivityEventEnd releases any latch given to
 * onLocusShowRequest, filters the list and passes it to handlFence, which draws only when the uid
 * still matches waiteUid and caches in every case. Drawn points are kept in mPoints so
 * onBuildLatLngBounds can fit the camera, and hideMarkerFencePlugin removes the shapes and resets
 * that state.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMarker;
import com.garbenor.map.XPolygon;
import com.garbenor.map.XPolygonOptions;
import com.garbenor.map.XPolyline;
import com.garbenor.map.XPolylineOptions;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.LatLngBoundsBuildPlugin;
import com.garbenor.waiqing.ui.locus.LocusShowPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class MapViewWithMarkerFencePlugin extends ActivityPlugin<XMapActivity> 
	implements LookSubordinatePlugin.LookSubordinateViewAnimateListener,BaseActivity.OnActivityEventEndPlugin,
	XMapActivity.OnMarkerClickPlugin,LocusShowPlugin,LatLngBoundsBuildPlugin{
	
	/**
	 * Shapes added by this plugin, kept so hideMarkerFencePlugin can remove them; edge holds the
	 * dotted outlines that match the fills.
	 */
	private List<XPolygon> currentPolygon=new ArrayList<>();
	private List<XPolyline> edge=new ArrayList<>();
	
	/**
	 * Id of the user whose fences are drawn when a response arrives; while it is null, responses
	 * are only cached.
	 */
	private String waiteUid;
	
	
	/**
	 * Latch taken in onLocusShowRequest and counted down once when the fence event ends.
	 */
	private CountDownLatch mCountDownLatch;
	private FenceInterface mFenceInterface;
	
	/**
	 * Fence lists by user id, filled by handlFence and cleared when the subordinate list starts
	 * loading.
	 */
	private HashMap<String, List<Fence>> uidToFence;
	
	private String getUserFenceEventCode;
	/**
	 * These two names are read in onAttachActivity, so their setters only take effect when called
	 * before attach.
	 */
	private String httpIdParam = "uid";
	private String listKeyName = "fence_list";
	
	/**
	 * Every outline point drawn, used to build the camera bounds.
	 */
	private List<XLatLng> mPoints = new ArrayList<XLatLng>();
	
	/**
	 * When true, filterFence drops fences whose end_time has passed.
	 */
	boolean whetherShowCurrentFence=false;
	public MapViewWithMarkerFencePlugin setwhetherShowCurrentFence(boolean isTrue){
		whetherShowCurrentFence=isTrue;
		return this;
	}
	
	public MapViewWithMarkerFencePlugin setFenceInterface(FenceInterface fi){
		this.mFenceInterface=fi;
		return this;
	}
	
	public MapViewWithMarkerFencePlugin sethttpIdName(String name){
		this.httpIdParam = name;
		return this;
	}
	
	public MapViewWithMarkerFencePlugin setlistKeyName(String name){
		this.listKeyName = name;
		return this;
	}
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		// The stored event code equals the registered one, so onActivityEventEnd can match the
		// runner's events.
		getUserFenceEventCode = URLUtils.LocusGetFence;
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.LocusGetFence, 
				new GetFenceRunner(httpIdParam,listKeyName));
	}

	public void hideMarkerFencePlugin(){
		for(XPolygon p:currentPolygon){
			p.remove();
		}
		for(XPolyline p:edge){
			p.remove();//清理虚线
		}
		currentPolygon.clear();
		edge.clear();
		mPoints.clear();
		waiteUid=null;
		mActivity.dismissXProgressDialog();
	}
	
	/**
	 * Times are in seconds. A fence with no start or end time, or one not yet ended, gets a
	 * red-orange fill at alpha 25, and an ended one gets blue; for example, endTime 1000 with a
	 * current time of 2000 gives blue.
	 */
	protected int getFillColor(long startTime,long endTime){
		int ret=0;
		if(startTime==0||endTime==0){
			ret=Color.argb(25, 240, 74, 41);
		}else{
			long secondstime=WQApplication.getFixSystemTime()/1000;
			if(secondstime<endTime){
				ret=Color.argb(25, 240, 74, 41);
			}else{
				ret=Color.argb(25, 47, 76, 122);
			}
		}
		
		return ret;
	}
	
	/**
	 * Same time rule as getFillColor, but fully opaque, for the dotted outline.
	 */
	protected int getDottedLineColor(long startTime,long endTime){
		int ret=0;
		if(startTime==0||endTime==0){
			ret=Color.argb(255, 240, 74, 41);
		}else{
			long secondstime=WQApplication.getFixSystemTime()/1000;
			if(secondstime<endTime){
				ret=Color.argb(255, 240, 74, 41);
			}else{
				ret=Color.argb(255, 47, 76, 122);
			}
		}
		
		return ret;
	}
	
	/**
	 * Fences with no points draw nothing, since points defaults to an empty list.
	 */
	protected void addPolygonOption(Fence fence ){
		if(fence.points.size()>0){
			XPolygonOptions option=new XPolygonOptions();
			option.strokeWidth(0);
			option.fillColor(getFillColor(fence.start_time, fence.end_time));
			ArrayList<XLatLng> latlngs = new ArrayList<>();
			for(Point item: fence.points) {
				latlngs.add(new XLatLng(item.lat, item.lng));
			}
			option.addAll(latlngs);
			currentPolygon.add(mActivity.getMap().addPolygon(option));
			
			ArrayList<XLatLng> line = new ArrayList<>(latlngs);
			// The last vertex is put first so the dotted line closes the ring: for A, B, C the
			// line runs C, A, B, C.
			if (line.size() > 1) {
				line.add(0, line.get(line.size() - 1));
			}
			addDottedLine(line, fence);
			
		}
	}
	
	protected void addCircleOption(Fence fence) {
		// 经度方向: x = r * cos(弧度)
		// 纬度方向: y = r * sin(弧度)
		
		XLatLng p1 = new XLatLng(fence.lat, fence.lng);
		// Meters covered by a 0.000001 degree step east and north of the centre, so the radius in
		// meters can be turned into degrees.
		double meterx = MapUtils.calculateLocationDistance(p1,
				new XLatLng(fence.lat, fence.lng + 0.000001));
		double metery = MapUtils.calculateLocationDistance(p1,
				new XLatLng(fence.lat + 0.000001, fence.lng));
		// 经度方向每米对应的度数
		double vx2 = 0.000001 / meterx;
		// 纬度方向每米对应的度数
		double vy2 = 0.000001 / metery;
		// 创建一个圆的路线集合。
		List<XLatLng> circle = new LinkedList<XLatLng>();
		int count = 430; // 圆周上取点的个数
		// Point i sits at angle i*2π/430, offset radius*cos eastward and radius*sin northward; at
		// i=0 it lies radius meters due east of the centre.
		for (int i = 0; i < count; i++) {
			double angles = i * (2 * Math.PI) / count;
			double y = fence.radius * Math.sin(angles);
			double x = fence.radius * Math.cos(angles);
			double polyx = fence.lat + vy2 * y;
			double polyy = fence.lng + vx2 * x;
			circle.add(new XLatLng(polyx, polyy));
		}

		// 将第一个点加到末尾使圆闭合
		circle.add(circle.get(0));
		XPolygonOptions option=new XPolygonOptions();
		option.strokeWidth(0);
		option.fillColor(getFillColor(fence.start_time,fence.end_time));
		option.addAll(circle);
		currentPolygon.add(mActivity.getMap().addPolygon(option));
		
		addDottedLine(circle, fence);	
	}
	
	/**
	 * Stores the points for the camera bounds, then draws a 2dp dotted polyline colored by the
	 * fence's time state.
	 */
	protected void addDottedLine(List<XLatLng> latlngs, Fence fence) {
		mPoints.addAll(latlngs);
		XPolylineOptions option=new XPolylineOptions();
		option.setDottedLine(true);
		option.color(getDottedLineColor(fence.start_time,fence.end_time));
		option.width(SystemUtils.dipToPixel(mActivity, 2));
		option.addAll(latlngs);	
		edge.add(mActivity.getMap().addPolyline(option));
	}
	
	@Override
	public boolean onBuildLatLngBounds(XLatLngBounds.Builder builder) {
		if(mPoints!=null && mPoints.size()>0) {
			for(XLatLng ll:mPoints) {
				builder.include(ll);
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onMarkerClicked(XMarker m) {
		boolean ret=false;
		Object tag = m.getObject();
		if(tag!=null && tag instanceof MarkerClusterManager.MarkerCluster) {
			MarkerClusterManager.MarkerCluster<LookSubordinatePlugin.SubordinateLocation> cluster =
					(MarkerClusterManager.MarkerCluster<LookSubordinatePlugin.SubordinateLocation>) tag;
			if(cluster.includeUsers.size()==1) {
				hideMarkerFencePlugin();
				onMarkerClicked(cluster.showUser);
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Uses the cache if this user was fetched before; otherwise pushes the event with only the id,
	 * so no day_time is sent.
	 */
	public void onMarkerClicked(LookSubordinatePlugin.SubordinateLocation m){	
		//需要记录现在请求哪条数据。
		if(uidToFence==null){
			uidToFence=new HashMap<>();
		}
		waiteUid=m.subordinate.getId();
		if(uidToFence.containsKey(waiteUid)){
			handlFence(waiteUid, uidToFence.get(waiteUid));
		}else{//没查询过就查询一下
			mActivity.pushEvent(getUserFenceEventCode,waiteUid);
		}
	}
	
	@Override
	public boolean onLocusShowRequest(CountDownLatch cdl) {
		boolean ok=false;
		if(refresh()){
			ok=true;
			mCountDownLatch=cdl;
		}
		return ok;
	}
	
	/**
	 * Sends the day's zero-clock second as the second event parameter, which the runner posts as
	 * day_time.
	 */
	public boolean refresh(){
		boolean ok=false;
		if(mFenceInterface!=null){
			waiteUid=mFenceInterface.getUserId_2();
			mActivity.pushEvent(getUserFenceEventCode,waiteUid,WUtils.getDayZeroClockSecond(mFenceInterface.getDayTime()));
			ok=true;
		}
		return ok;
	}
	
	/**
	 * A response for a uid other than waiteUid is not drawn but is still cached, so a later click
	 * uses it.
	 */
	protected void handlFence(String uid,List<Fence> fences){
		if(uidToFence==null){
			uidToFence=new HashMap<>();
		}
		if(uid.equals(waiteUid)){//当前选中的才显示，不然就缓存起来。
			// Reset so the bounds cover only this user's fences.
			mPoints.clear();
			for(Fence fence:fences){
				// Type "2" draws the point list as a polygon, type "1" a circle around lat/lng
				// with radius; other types are not drawn.
				if(fence.type.equals("2")){
					addPolygonOption(fence);
				}else if(fence.type.equals("1")){
					Point p=new Point();
					p.lat=fence.lat;
					p.lng=fence.lng;
					addCircleOption(fence);
				}
			}
			// Cleared after the awaited response, so a later response for the same uid is only cached.
			waiteUid=null;
		}
		uidToFence.put(uid, fences);
	}
	
	
	/**
	 * Builds a new list; a fence with end_time 0 is kept as having no end.
	 */
	private List<Fence> filterFence(List<Fence> fences){
		List<Fence> fs= new ArrayList<>();
		if(whetherShowCurrentFence){
			for(Fence f:fences){
				if(f.end_time==0||f.end_time>WQApplication.getFixSystemTime()/1000){
					fs.add(f);
				}
				
			}
		}else{
			fs.addAll(fences);
		}
		
		return fs;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityEventEnd(Event event) {
		if(event.isEventCode(getUserFenceEventCode)){
             // Counted down before the success check so a waiting caller is released even when the
             // request fails.
             if(mCountDownLatch!=null){
            	 mCountDownLatch.countDown();
            	 mCountDownLatch=null;
             }
             if(event.isSuccess()){
            	 // Parameter 0 is the uid pushed with the event; return parameter 0 is the list
            	 // built by GetFenceRunner.
            	 String uid=(String) event.getParamAtIndex(0);
            	 List<Fence> fence=(List<Fence>) event.getReturnParamAtIndex(0);
            	 fence=filterFence(fence);
            	 handlFence(uid, fence);
             }
		}
	}
	
	@Override
	public void startLoadingProgressAnimate() {
		if(uidToFence!=null){//清理缓存围篱
			uidToFence.clear();
		}
	}

	@Override
	public void stopLoadingProgressAnimate() {
		
	}
	
	/**
	 * Only type "2" with a "list" array gets points; otherwise, or on a JSONException, points
	 * stays the empty list.
	 */
	private static class Fence{
		public double lat;
		public double lng;
		public String type;
		public int radius;
		public long start_time;
		public long end_time;
		public List<Point> points=Collections.emptyList();

		public Fence(JSONObject object) {
			JsonParseUtils.parse(object, this);
			if("2".equals(type) && object.has("list")) { //多边形
				try {
					points = JsonParseUtils.parseArrays(object.getJSONArray("list"), Point.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public interface FenceInterface{
		String getUserId_2();
		long getDayTime();
		
	}
	
	private static class GetFenceRunner extends XHttpRunner{
		
		private String httpIdNmame;
		private String listName;
		
		
		public GetFenceRunner(String httpId,String listName) {
			httpIdNmame=httpId;
			this.listName=listName;
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params=new RequestParams();
			params.put(httpIdNmame,event.getParamAtIndex(0));
			Object param1 = event.getParamAtIndex(1);
			// day_time is posted only when a second parameter was pushed, as refresh does.
			if(param1 != null) {
				params.put("day_time", param1.toString());
			}
			JSONObject object=doPost(event, URLUtils.LocusGetFence, params);
			List<Fence> fences = null;
			if(object.has(listName)) {
				fences = JsonParseUtils.parseArrays(object.getJSONArray(listName), Fence.class);
			} else {
				fences = new ArrayList<>();
				fences.add(new Fence(object));
			}
			event.addReturnParam(fences);
			event.setSuccess(true);
		}
	}
	
	private static class Point{
		double lat;
		double lng;
	}
}
