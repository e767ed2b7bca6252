/*
 * Runs a one-time locate of a manager's subordinates on a map screen and reports each result to
 * the activity's other plugins. startLook sends a list request. When onActivityEventEnd gets the
 * list, it fills the pending map subordinateids, registers for IM notices and result events,
 * starts a batching runner and posts a 60 s timeout. Location replies arriving as IM notices are
 * queued and sent in batches to fetch statuses. Each status or failure removes its uid from the
 * pending map and is passed to listeners. Once none are pending, or on timeout, stopLook sends a
 * final batch and hides the loading view.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.SystemClock;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.LocationInterface;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.locate.LocateReply;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookSubordinatePlugin extends ActivityPlugin<XMapActivity> implements EventManager.OnEventListener,Runnable,BaseActivity.OnActivityEventEndPlugin,
																								 XMapActivity.OnMapLoadedPlugin{
	
	/**
	 * Per-user status from the server. lat and lng start at -1, so an unfilled position fails the
	 * positive checks in handleSubordinateLocate. time is in seconds, matching
	 * getFixSystemTime()/1000.
	 */
	public static class Status implements Serializable{
		private static final long serialVersionUID = 1L;
		public String status = "2";
		public String uid;
		public String biz_type;
		public int acc;
		public int offduty_time;
		public String duty_name;
		public String dept_name;
		public String cli_name;
		public double lng = -1;
		public double lat = -1;
		public String location;
		public String type;
		public String text;
		public long time;
		
		public Status(){
		}
		
		public Status(JSONObject jo){
			JsonParseUtils.parse(jo, this);
		}
		
		/**
		 * Example: with time 100 and the current second 105, this returns true and getTimeAgo
		 * returns 5.
		 */
		public boolean showTimeAgo(){
			return time < WQApplication.getFixSystemTime() / 1000;
		}
		
		public int getTimeAgo(){
			return (int)(WQApplication.getFixSystemTime() / 1000 - time);
		}
	};
	
	public static class LocationUserInfo extends BaseUser{
		
		private static final long serialVersionUID = 1L;
		
		public String phone;
		public Status statu;
		
		/**
		 * The same JSON object fills both the user fields and the nested Status.
		 */
		public LocationUserInfo(JSONObject objcet) throws JSONException{
			super(objcet.optString("uid"));
			setName(objcet.optString("name"));
			setPicUrl(objcet.optString("avatar"));
			
			phone = objcet.optString("phone");
			statu = obtainStatus(objcet);
		}
		
		/**
		 * Hook that lets a subclass return its own Status built from the same JSON.
		 */
		protected Status obtainStatus(JSONObject jso){
			return new Status(jso);
		}
	}
	
	/**
	 * Location view of a located user. With no reply, the coordinates read 0 and the address reads
	 * null.
	 */
	public static class SubordinateLocation implements Serializable,LocationInterface{
		
		private static final long serialVersionUID = 1L;
		
		public LocationUserInfo subordinate;
		public LocateReply lr;
		
		@Override
		public double getLat() {
			return lr == null ? 0 : lr.lat;
		}

		@Override
		public double getLng() {
			return lr == null ? 0 : lr.lng;
		}
		
		@Override
		public String getLocation() {
			return lr == null ? null : lr.location;
		}
	}
	
	/**
	 * Each listener type is looked up among the activity's plugins with getPlugins, and every
	 * match is called in turn by the protected fan-out methods below.
	 */
	public interface LookSubordinateViewAnimateListener extends ActivityBasePlugin{
		
		public void startLoadingProgressAnimate();
		public void stopLoadingProgressAnimate();
	}
	
	public interface LookSubordinateLocationListener extends ActivityBasePlugin{
		
		public void locatedSubordinate(SubordinateLocation sublocation);
	}
	
	public interface LookSubordinateProgressChangeListener extends ActivityBasePlugin{
		
		public void progressChange(int progress);
	}
	
	public interface SearchSubordinateHttpParamsListener extends ActivityBasePlugin{
		public void addHttpParams(RequestParams rp);
	}
	
	/**
	 * All users from the last list; this is the total that progress is measured against.
	 */
	private List<LocationUserInfo> subordinates; 
	/**
	 * uids still waiting for a result. It is null before a list arrives or after startLook resets,
	 * and it shrinks as handleSubordinateLocate removes entries.
	 */
	private HashMap<String, LocationUserInfo> subordinateids;
	/**
	 * The first accepted reply per uid, reused when building result requests.
	 */
	private HashMap<String, LocateReply> subordinateLocates;
	/**
	 * Per uid, the second its reply arrived, stored as a string.
	 */
	private HashMap<String, String> subordinateTime;
	/**
	 * uids whose reply is already queued, so later replies for the same uid are dropped.
	 */
	private Set<String> handlingsubordinateids;
	/**
	 * Milliseconds between batch result requests.
	 */
	private final int requstIntervalTime = 3000;
	/**
	 * Shortest run in milliseconds before stopLook really finishes.
	 */
	private final int lookmintime = 2000;
	/**
	 * Timeout in milliseconds after which run() calls stopLook.
	 */
	private final int lookmaxtime = 60000;
	private long startlooktime = 0;
	/**
	 * Second at which the list arrived. It is sent as the time for uids that have no reply.
	 */
	private long httptimepatams = 0;
	/**
	 * Set when the list request fails or the user stops. It makes stopLook skip the minimum wait
	 * and the final batch, and makes onActivityEventEnd and onMapLoaded do nothing until startLook
	 * clears it.
	 */
	private boolean isOperation = false;
	private RequstLocationResultRunner requstLocationRunner;
	boolean needImmediatelyRequest = true;
	
	private int locaterequstcode = WQEventCode.HTTP_SendLocateRequst;
	private final int getLocateresult = WQEventCode.HTTP_GetLocateResult;
	
	private String typeHttpParam = "";
	
	/**
	 * Event code of the list request; onActivityEventEnd only reacts to events with this code.
	 */
	public LookSubordinatePlugin setSendLocateRequstEvent(int locaterequstcode){
		this.locaterequstcode = locaterequstcode;
		return this;
	}
	
	public LookSubordinatePlugin setTypeHttpParam(String ht){
		typeHttpParam = ht;
		return this;
	}
	
	public LookSubordinatePlugin setNeedImmediatelyRequest(boolean needImmediatelyRequest){
		this.needImmediatelyRequest = needImmediatelyRequest;
		return this;
	}
	
	/**
	 * Collects location replies and sends them as one result request per tick, every timeinterval
	 * ms, on the main-thread handler.
	 */
	private class RequstLocationResultRunner implements Runnable{
		
		public RequstLocationResultRunner(int timeinterval) {
			super();
			this.timeinterval = timeinterval;
			waitRequstLocationResult = new LinkedList<LocateReply>();
		}
		
		List<LocateReply> waitRequstLocationResult;
		private final int timeinterval;

		@Override
		public void run() {
			handleRequstLocation();
			WQApplication.getApplication().getMainThreadHandler().postDelayed(this, timeinterval);
		}	

		/**
		 * Only replies whose uid is still pending are sent. The queue is emptied either way, so
		 * each queued reply is sent at most once.
		 */
		private void handleRequstLocation(){
			if(waitRequstLocationResult.size() > 0){
				JSONArray array = new JSONArray();
				for(LocateReply locate : waitRequstLocationResult){
					if(subordinateids.containsKey(locate.getId()))
						array.put(getRequstLocationResultInfo(locate.getId()));
				}
				waitRequstLocationResult.clear();
				if(array.length() > 0){
					RequestParams rp = new RequestParams();
					rp.put("type", typeHttpParam);
					rp.put("location_data", array.toString());
					AndroidEventManager.getInstance().pushEvent(getLocateresult,rp);
				}
			}
		}
		
		/**
		 * Sends at once when the queue is as long as the pending map, for example when the 4th
		 * reply arrives with 4 pending. The tick is removed here and resumes only after start is
		 * called again.
		 */
		public void addLocateReply(LocateReply reply){
			waitRequstLocationResult.add(reply);
			if(waitRequstLocationResult.size() - subordinateids.size() == 0){
				WQApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
				handleRequstLocation();
			}
		}
		
		/**
		 * Calls stop first so the runner is never posted twice.
		 */
		public void start(){
			stop();
			WQApplication.getApplication().getMainThreadHandler().postDelayed(this, timeinterval);
		}
		
		public void stop(){
			waitRequstLocationResult.clear();
			WQApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
		}
	}
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);

		// subordinateids stays null here; it is created when a list arrives.
		handlingsubordinateids = new HashSet<String>();
		subordinateLocates = new HashMap<String, LocateReply>();
		subordinateTime = new HashMap<String, String>();
	}
	
	@Override
	public void onMapLoaded() {
		// Starts by itself once the map is ready, unless disabled with
		// setNeedImmediatelyRequest(false) or stopped.
		if(isOperation == false && needImmediatelyRequest){
			startLook();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingProgressAnimate();
		AndroidEventManager.getInstance().removeEventListener(WQEventCode.IM_Notice, this);
		AndroidEventManager.getInstance().removeEventListener(getLocateresult, this);
		WQApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
		if(requstLocationRunner != null){
			requstLocationRunner.stop();
		}
	}
	
	protected void startLoadingProgressAnimate(){
		for(LookSubordinateViewAnimateListener plugin : mActivity.getPlugins(LookSubordinateViewAnimateListener.class)){
			plugin.startLoadingProgressAnimate();
		}	
	}
	
	protected void stopLoadingProgressAnimate(){
		for(LookSubordinateViewAnimateListener plugin : mActivity.getPlugins(LookSubordinateViewAnimateListener.class)){
			plugin.stopLoadingProgressAnimate();
		}	
	}
	
	protected void addLocatedSubordinate(SubordinateLocation sublocation){
		for(LookSubordinateLocationListener plugin : mActivity.getPlugins(LookSubordinateLocationListener.class)){
			plugin.locatedSubordinate(sublocation);
		}	
	}
	
	protected void addHttpParams(RequestParams rp){
		for(SearchSubordinateHttpParamsListener plugin : mActivity.getPlugins(SearchSubordinateHttpParamsListener.class)){
			plugin.addHttpParams(rp);
		}	
	}
	
	protected void setProgress(int progress){
		for(LookSubordinateProgressChangeListener plugin : mActivity.getPlugins(LookSubordinateProgressChangeListener.class)){
			plugin.progressChange(progress);
		}	
	}
	
	public void startLook(){
		// Clears all state from a previous run before requesting a new list, so late notices or
		// results from that run are not applied.
		isOperation = false;
		AndroidEventManager.getInstance().removeEventListener(WQEventCode.IM_Notice, this);
		AndroidEventManager.getInstance().removeEventListener(getLocateresult, this);
		WQApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
		if(requstLocationRunner != null){
			requstLocationRunner.stop();
		}
		subordinateids = null;
		subordinates = null;
		handlingsubordinateids.clear();
		subordinateLocates.clear();
		subordinateTime.clear();
		startLoadingProgressAnimate();
		HashMap<String, String> values = new HashMap<String, String>();
		// Parameters from HttpParamActivityPlugin come first, then type, then the
		// SearchSubordinateHttpParamsListener plugins, which receive the params after those
		// entries are in.
		for(HttpParamActivityPlugin plugin : mActivity.getPlugins(HttpParamActivityPlugin.class))
			plugin.onAddHttpParam(values);
		RequestParams rp = new RequestParams(values);
		rp.put("type", typeHttpParam);
		addHttpParams(rp);
		startlooktime = SystemClock.elapsedRealtime();
		// Cancels a list request already running; a cancelled result is ignored in
		// onActivityEventEnd.
		AndroidEventManager.getInstance().cancelRunningEvent(locaterequstcode);
		mActivity.pushEventNoProgress(locaterequstcode, rp);
	}
	
	private void startLook(final List<LocationUserInfo> subordinates1){
		if(subordinates1 != null){
			// Removing before adding keeps a repeated call from registering the listeners twice.
			AndroidEventManager.getInstance().removeEventListener(WQEventCode.IM_Notice, this);
			AndroidEventManager.getInstance().removeEventListener(getLocateresult, this);
			AndroidEventManager.getInstance().addEventListener(WQEventCode.IM_Notice, this);
			AndroidEventManager.getInstance().addEventListener(getLocateresult, this);
			if(requstLocationRunner == null){
				requstLocationRunner = new RequstLocationResultRunner(requstIntervalTime);
			}
			requstLocationRunner.start();
			subordinates = subordinates1;
			subordinateids = new HashMap<String, LocationUserInfo>();
			for(LocationUserInfo item : subordinates){
				subordinateids.put(item.getId(), item);
			}
			// Replaces any earlier timeout with a fresh 60 s one.
			WQApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
			WQApplication.getApplication().getMainThreadHandler().postDelayed(this, lookmaxtime);
		}
	}
	
	public void stopLook(){
		// Drops the pending timeout first, since stopLook can be reached both from progress and
		// from that timeout.
		WQApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
		long time = SystemClock.elapsedRealtime() - startlooktime;
		// A stop earlier than 2000 ms after startLook is delayed by the elapsed time and retried
		// through run(). Called at 500 ms, it runs again near 1000 ms and then near 2000 ms.
		if(time < lookmintime && isOperation == false){
			WQApplication.getApplication().getMainThreadHandler().postDelayed(this, time);
		}else{
			// Listeners are removed before the final request so its result reaches only the
			// callback below.
			AndroidEventManager.getInstance().removeEventListener(WQEventCode.IM_Notice, this);
			AndroidEventManager.getInstance().removeEventListener(getLocateresult, this);
			if(requstLocationRunner != null){
				requstLocationRunner.stop();
			}
			if(isOperation == false && subordinateids != null ){
				if(subordinateids.size() > 0){
					RequestParams rp = new RequestParams();
					rp.put("type", typeHttpParam);
					JSONArray array = new JSONArray();
					// One entry per uid still pending: coordinates if a reply was cached,
					// otherwise only uid and time.
					for(LocationUserInfo user : subordinateids.values()){
						array.put(getRequstLocationResultInfo(user.getId()));
					}
					rp.put("location_data", array.toString());
					AndroidEventManager.getInstance().pushEventEx(getLocateresult, new EventManager.OnEventListener() {
						@Override
						public void onEventRunEnd(Event event) {
							// subordinateids is null if startLook ran in the meantime, so a stale
							// result is ignored.
							if(event.isSuccess() && subordinateids != null){
								handleGetLocateResultEvent(event);
							}
							WQApplication.getApplication().getMainThreadHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									stopLoadingProgressAnimate();						
								}
							}, 900);
						}
					},rp);
				}else{
					WQApplication.getApplication().getMainThreadHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							stopLoadingProgressAnimate();
						}
					}, 600);
				}
			}else{
				stopLoadingProgressAnimate();
			}
		}
	}

	@Override
	public void run() {		
		stopLook();
	}
	
	protected void handlePregress(){
		// Example: 10 users with 3 pending gives (10-3)*100/10 = 70. An empty or null pending map
		// reports 100 and stops. This branch also avoids dividing by an empty list, since pending
		// entries come from subordinates.
		if(subordinateids != null && subordinateids.size() != 0){
			int progress = (subordinates.size() - subordinateids.size()) * 100 / subordinates.size();
			setProgress(progress);
		}else{
			setProgress(100);
			stopLook();
		}
	}
	
	protected void requstLocationResult(String uid,LocateReply lr){
		// Each pending uid contributes at most one reply: the first one is cached and queued.
		if(subordinateids.containsKey(uid) && handlingsubordinateids.contains(uid) == false){
			handlingsubordinateids.add(uid);
			subordinateLocates.put(uid, lr);
			requstLocationRunner.addLocateReply(lr);
		}
	}
	
	/**
	 * Builds one location_data entry. time is the reply's arrival second if known, otherwise the
	 * list's arrival second from httptimepatams.
	 */
	protected JSONObject getRequstLocationResultInfo(String uid){
		JSONObject jo = new JSONObject();
		try {
			jo.put("uid", uid);
			LocateReply lr = subordinateLocates.get(uid);
			if(lr != null){
				jo.put("lng", lr.lng);
				jo.put("lat", lr.lat);
				if(TextUtils.isEmpty(lr.location_type) == false)
					jo.put("location_type", lr.location_type);
				if(TextUtils.isEmpty(lr.location) == false)
					jo.put("location", lr.location);
				if(lr.acc > 0)
					jo.put("acc", lr.acc);
			}
			if(subordinateTime.containsKey(uid))
				jo.put("time", subordinateTime.get(uid));
			else
				jo.put("time", httptimepatams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	protected void handleSubordinateLocate(String uid,Status statu){
		// remove makes each uid report only once; a second status for the same uid finds nothing
		// and is dropped.
		LocationUserInfo sub = subordinateids.remove(uid);
		if(sub != null){			
			SubordinateLocation sublocation = new SubordinateLocation();
			LocateReply lr = subordinateLocates.get(uid);
			// With no cached reply, a position is built from the status when both lat and lng are
			// positive. The default of -1 fails this check.
			if(lr == null && statu.lat > 0 && statu.lng > 0){
				try {
					JSONObject jo = new JSONObject();
					if(TextUtils.isEmpty(statu.location) == false)
						jo.put("location", statu.location);
					jo.put("lat", statu.lat);
					jo.put("lng", statu.lng);
					jo.put("acc", statu.acc);
					jo.put("uid", statu.uid);
					lr = new LocateReply(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}							
			}
			// A status without a time takes the reply's arrival second.
			if(subordinateTime.containsKey(uid) && statu.time <= 0)
				statu.time = Long.valueOf(subordinateTime.get(uid));
			sublocation.lr = lr;
			sublocation.subordinate = sub;
			sublocation.subordinate.statu = statu;
			addLocatedSubordinate(sublocation);
		}
	}
	
	protected void handleSubordinateLocate(String uid, String info){
		// Uses get rather than remove because the delegate below does the removal. type "-1" marks
		// the failure.
		LocationUserInfo sub = subordinateids.get(uid);
		if(sub != null){
			sub.statu.text = info;
			sub.statu.type = "-1";
			handleSubordinateLocate(uid, sub.statu);
		}
	}
	
	protected void handleGetLocateResultEvent(Event event){
		// Expects a List of Status as the first return value.
		List<Status> status = (List<Status>)event.getReturnParamAtIndex(0);
		for(Status s : status){
			handleSubordinateLocate(s.uid, s);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() == WQEventCode.IM_Notice) {
			IMNotice notice = event.findParam(IMNotice.class);
			// Failure notice: sub type "1" picks one message and any other value picks the second.
			// The uid then counts as done.
			if ("locatefail".equals(notice.mType)) {
				String id = notice.mFromId;
				String text;
				if ("1".equals(notice.mSubType)) {
					text = WUtils.getString(R.string.locus_realtimereview_locationexception);
				} else {
					text = WUtils.getString(R.string.locus_realtimereview_locationexceptionex);
				}
				handleSubordinateLocate(id,text);
				handlePregress();
			} else if ("locatereply".equals(notice.mType)) {
				try {
					LocateReply lr = new LocateReply(new JSONObject(notice.mContent));
					// Only replies with an effective position are recorded. Others leave the uid
					// pending until the timeout.
					if (WUtils.isLocationEffective(lr.lat, lr.lng)) {
						subordinateTime.put(lr.getId(), new StringBuilder().append(WQApplication.getFixSystemTime() / 1000).toString());
						requstLocationResult(lr.getId(),lr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(event.getEventCode() == getLocateresult){
			if(event.isSuccess()){
				handleGetLocateResultEvent(event);
				handlePregress();
			}
		}
	}

	@Override
	public void onActivityEventEnd(Event event) {
		
		// Once isOperation is set, list results are ignored until startLook runs.
		if(locaterequstcode == event.getEventCode() && isOperation == false){
			if(event.isSuccess() && event.isCancel() == false){
				httptimepatams = WQApplication.getFixSystemTime() / 1000;
				HashMap<String, List<LocationUserInfo>> subordinate = (HashMap<String, List<LocationUserInfo>>)event.getReturnParamAtIndex(0);
				List<LocationUserInfo> datas = new ArrayList<LocationUserInfo>();
				List<LocationUserInfo> errdatas = null;
				if(subordinate.containsKey("list")){
					datas.addAll(subordinate.get("list"));
				}
				// err_list users count toward the total. They are reported at once with their own
				// status, but only after startLook builds the pending map they are removed from.
				if(subordinate.containsKey("err_list")){
					errdatas = subordinate.get("err_list");
					datas.addAll(errdatas);
				}
				startLook(datas);
				if(errdatas != null){
					for(LocationUserInfo item : errdatas){
						handleSubordinateLocate(item.getId(),item.statu);
					}
				}
				handlePregress();
			}else{
				// A failed or cancelled list ends the run directly, without the minimum wait.
				isOperation = true;
				stopLook();	
			}
		}
	}
	
	/**
	 * Marks the stop as user-made, so stopLook hides the view at once and sends no final batch.
	 */
	public void onStopLookSubordinate(){
		isOperation = true;
		stopLook();
	}
}
