/*
 * Shows one user's movement for a chosen day, both as map markers and polylines and as a timeline
 * list, and lets the viewer select stops, stretches of movement, business records and contact
 * actions. requestTrack clears the map and pushes a LocusTrack event. GetLocusRunner posts the
 * request, parses the points, splits the normal ones into lines sharing endpoints, builds the list
 * items and smoothed draw data into a TrackInfo, and waits on a latch for the show plugins.
 * onEventRunEnd passes the result to handleLocus, which rebuilds the shared marker and line maps
 * and the start and end ids, draws everything, fits the camera and fills LocusAdapter. Taps on
 * markers, lines or rows select a point or a line through LocusUIActivityPlugin and highlight the
 * matching rows. A point that carries business records triggers a BusinessList event, whose groups
 * appear as a callout or a centered dialog.
 */
package com.garbenor.waiqing.ui.locus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.XPolyline;
import com.garbenor.map.XPolylineOptions;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.UserDirectlyLeaderActivity;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper.OnDelListener;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.locate.LocateReply;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.ViewParentProvider;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewWithMarkerFencePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewZoomControlsPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.AdjustHeightListView;
import com.garbenor.waiqing_core.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocusActivity extends XMapActivity 
		implements TabButtonClickActivityPlugin,MapUIActivityPlugin,LocateUserActivityPlugin.LocateUserInterface,
		AdapterView.OnItemClickListener,MapViewWithMarkerFencePlugin.FenceInterface,HttpParamActivityPlugin{
	
	/**
	 * Default for the "list_mode" extra when the launching intent does not set it. Being static
	 * and public, a change applies to every later launch in the same process.
	 */
	public static boolean DefaultListMode = false;
	
	/**
	 * The latest track request. onEventRunEnd ignores any other LocusTrack event, so a slower
	 * older request finishing after a day change cannot overwrite the newer track.
	 */
	private Event mTrackEvent;
	/**
	 * Day being shown, in milliseconds. updateTitle divides it by 1000 for DateFormatUtils, which
	 * shows that the locus times passed to the same formatter are in seconds.
	 */
	private long mChooseTime;
	private String mUserId;
	private String mUserName;
	/**
	 * Set only when the shown day is today; together with mTodayStatus it is passed to the history
	 * screen and stays null until such a track has loaded.
	 */
	private String mTodayMileage;
	private String mTodayStatus;
	
	private TextView mTextViewLocusInfo;
	
	/**
	 * One marker per locus id. addLocusMarker puts the new marker first and then removes whatever
	 * marker the id had before, so redrawing a point as selected never leaves a duplicate.
	 */
	private HashMap<String, XMarker> mMapIdToLocusMarker = new HashMap<String, XMarker>();
	/**
	 * Lines keyed by the id of their first point, which is also the id of the matching
	 * LocusLineItem. handleLocus replaces the map with the runner's when it supplies one.
	 */
	private HashMap<String, LocusLine> mLocusLines = new HashMap<String, LocusLine>();
	/**
	 * Used as a set: key and value are both the first-point id of a line that follows an abnormal
	 * stretch and is drawn dotted.
	 */
	private HashMap<String, String> mLocusDashLines = new HashMap<String, String>();
	/**
	 * Start and end ids decide which marker icon, list label and detail text a point gets; the end
	 * id is only set when the server marks the day as ended.
	 */
	private String mStartLocusId;
	private String mEndLocusId;
	/**
	 * The highlighted marker and the overlay polyline of the current selection; clearSelectStatus
	 * restores the marker icon and removes the overlay.
	 */
	private XMarker mLastSelectMarker;
	private XPolyline mLocusLastSelectPolyLine;
	/**
	 * Selections that wait for a camera move to finish, so that the detail view is placed with the
	 * projection of the new camera; onCameraChangeFinish applies and clears them.
	 */
	private LocusPoint mLocusSelectAfterCameraChange;
	private LocusLine mLocusSelectLineAfterCameraChange;
	/**
	 * Screen point on the tapped line closest to the tap, written by hitTestLine as a side effect
	 * and read right after by onMapClick.
	 */
	private Point mLocusLineClickPoint;
	/**
	 * Set when a selection started from the list; the next back press returns to list mode instead
	 * of leaving the activity.
	 */
	private boolean mNeedBackListMode;
	
	private ListView mListViewLocus;
	/**
	 * Full-screen overlay for a multi-group business result, built once on first use and then only
	 * shown or hidden.
	 */
	private View mBusinessDetailView;
	
	private LocusAdapter mLocusAdapter;
	/**
	 * Set when a tapped point carries business records; if the BusinessList reply has exactly one
	 * group, its detail screen opens at once.
	 */
	private boolean mLaunchDetailWhenGetBusiness;
	
	private TextView mTextViewError;
	private View mViewError;
	
	/**
	 * Request code for HistoryLocusActivity, so onActivityResult recognises the chosen day coming
	 * back.
	 */
	private int mRequestCodeHistory = generateRequestCode();
	
	private LocusInfo mLocusInfo;
	
	/**
	 * Fallback returned by getBusinessUIPlugin when no plugin is registered for a function id.
	 * Each 0 tells the caller to use its own default color, drawable or icon, and no detail launch
	 * is allowed.
	 */
	private LocusBusinessUIPlugin mSimpleLocusBusinessUIPlugin = new LocusBusinessUIPlugin() {
		
		@Override
		public boolean canLaunchDetail(String id, BusinessDataGroup data) {
			return false;
		}
		
		@Override
		public int getMapMarkerTextSelectColor(BusinessInfo bi) {
			return 0;
		}
		
		@Override
		public int getMapMarkerResId(BusinessInfo bi) {
			return 0;
		}
		
		@Override
		public int getListModeIcon(BusinessInfo bi) {
			return 0;
		}

		@Override
		public int getGroupDataIcon(BusinessDataGroup data) {
			return 0;
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before anything else because the title, the http params and the track
		// request all use the user id, name and day; a missing time falls back to the current
		// corrected system time.
		super.onCreate(savedInstanceState);

		mUserId = getIntent().getStringExtra("id");
		mUserName = getIntent().getStringExtra("name");
		mChooseTime = getIntent().getLongExtra("time", XApplication.getFixSystemTime());
		
		mTextViewLocusInfo = (TextView) findViewById(R.id.tvLocusInfo);
		mViewError = findViewById(R.id.viewError);
		mTextViewError = (TextView) findViewById(R.id.tvError);
		mViewError.setVisibility(View.GONE);
		
		View viewTop = findViewById(R.id.viewTop);  //修改轨迹地图顶部切换按钮背景
		viewTop.setBackgroundDrawable(mRelativeLayoutTitle.getBackground());
		// The title bar then has no background of its own, so only viewTop shows it.
		mRelativeLayoutTitle.setBackgroundResource(0);
		
		// Runners must be registered before the first request, which setUpMapIfNeeded sends.
		// LocusTrack uses the custom parsing runner; BusinessList uses a generic runner that
		// returns a list of BusinessDataGroup.
		mEventManager.registerEventRunner(URLUtils.LocusTrack, new GetLocusRunner());
		mEventManager.registerEventRunner("/loc/Locus/BusinessList", new SimpleGetListRunner("/loc/Locus/BusinessList", BusinessDataGroup.class));
		
		addAndManageEventListener(URLUtils.LocusGetFence);
		
		registerPlugin(new MapViewWithMarkerFencePlugin().setFenceInterface(this));
		
		// The activity registers itself so that it receives tab clicks, map UI callbacks and http
		// param requests through the interfaces it implements.
		registerPlugin(this);
		registerPlugin(new LocusUIActivityPlugin((FrameLayout) findViewById(R.id.viewContent)));
		
		// History is always the first tab; creation plugins may add their own, and the chat tab
		// appears only when the viewed user is not the signed-in user.
		getTabButtonAdapter().addItem(R.string.history_guiji, R.drawable.tab_btn_history);
		for(LocusActivityCreatePlugin p : XApplication.getManagers(LocusActivityCreatePlugin.class)){
			p.onLocusActivityCreated(this);
		}
		if(IMKernel.isLocalUser(mUserId) == false){
			getTabButtonAdapter().addItem(R.string.approval_chat, R.drawable.tab_btn_chat);
		}
		
		registerPlugin(new LocateUserActivityPlugin(this));
		// Zoom controls are inserted at index 0 of the right-hand button column, so they sit above
		// the other buttons, with small bottom and right margins.
		registerPlugin(new MapViewZoomControlsPlugin().setViewParentProvider(new ViewParentProvider() {
			
			@Override
			public void onAddView(View v) {
				LinearLayout viewRightBtn = (LinearLayout) findViewById(R.id.viewRightBtn);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.RIGHT;
				lp.bottomMargin = WUtils.dipToPixel(8);
				lp.rightMargin = WUtils.dipToPixel(3);
				viewRightBtn.addView(v,0,lp);
			}
		}));
		registerPlugin(new LocusActivityMapButtonModeSwitchPlugin());
		
		// Multi-select mode is needed because selecting a dashed line highlights the normal row
		// plus every abnormal row after it.
		mLocusAdapter = new LocusAdapter();
		mLocusAdapter.setMultiSelectMode();
		
		updateTitle();
		
		// List mode is entered after the title is set; the map still loads the track as it would
		// in map mode.
		if(getIntent().getBooleanExtra("list_mode", DefaultListMode)){
			switchListMode();
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.locus_activity;
	}
	
	/**
	 * Starts the activity with the same three extras onCreate reads.
	 */
	public static void launch(Activity activity,String id,String name,long time){
		SystemUtils.launchActivity(activity, LocusActivity.class, buildLaunchBundle(id, name, time));
	}
	
	/**
	 * Keys "id", "name" and "time" must match those read in onCreate; time is in milliseconds.
	 */
	public static Bundle buildLaunchBundle(String id,String name,long time){
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("name", name);
		b.putLong("time", time);
		return b;
	}
	
	@Override
	public void onXBackPressed() {
		// A selection made from the list returns to the list on the first back press; the flag is
		// cleared first so a second press leaves normally.
		if(mNeedBackListMode){
			mNeedBackListMode = false;
			switchListMode();
		}else{
			super.onXBackPressed();
		}
	}
	
	@Override
	protected void setUpMapIfNeeded() {
		// Rotation and tilt are turned off so screen projections stay flat for hit testing and
		// detail placement; the track is requested each time the map is set up.
		super.setUpMapIfNeeded();
		getMap().getUiSettings().setRotateGesturesEnabled(false);
		getMap().getUiSettings().setTiltGesturesEnabled(false);
		requestTrack();
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		// Every request built through this plugin is scoped to the viewed user, not the signed-in
		// one.
		params.put("uid", getUserId_2());
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo tbi) {
		// Returns true for the chat and history tabs and false otherwise, letting other handlers
		// process unknown tabs.
		boolean bHandle = true;
		if(tbi.getId().equals(getString(R.string.approval_chat))){
			// The chat menu needs the phone number from the loaded LocusInfo, so before the first
			// track arrives the click is consumed but nothing opens.
			if(mLocusInfo != null){	
				MenuFactory.Builder builder = new MenuFactory.Builder(getDialogContext());
				builder.addMenu(new Menu(1, R.string.internal_communication))
					.addMenu(new Menu(2, R.string.phone_communication))
					.addMenu(new Menu(3, getString(R.string.contact)+getString(R.string.user_directly_leader_title)))
					.setOnMenuClickListener(new OnMenuClickListener() {
					
					@Override
					public void onMenuClicked(Dialog dlg, Menu menu) {
						// Menu ids 1 to 3 map to in-app chat, a phone call to the number in
						// mLocusInfo and the viewed user's direct leader screen.
						switch(menu.getId()){
							case 1:
								ActivityType.launchChatActivity(LocusActivity.this, 1, mUserId, mUserName);
								break;
							case 2:
								SystemUtils.callPhone(LocusActivity.this, mLocusInfo.phone);
								break;
							case 3:
								UserDirectlyLeaderActivity.launch(LocusActivity.this, getUserId_2());
								break;
						}
					}
				}).build();
			}
		}else if(tbi.getId().equals(getString(R.string.history_guiji))){
			// Today's status and length go along so the history screen can show today's row; both
			// are null until today's track has loaded.
			Bundle b = new Bundle();
			b.putString("id", getUserId_2());
			b.putString("status", mTodayStatus);
			b.putString("length", mTodayMileage);
			SystemUtils.launchActivityForResult(this, HistoryLocusActivity.class, b, mRequestCodeHistory);
		}else
			bHandle = false;
		return bHandle;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the history screen changes the day; title and track are then
		// refreshed with the returned time.
		if(requestCode == mRequestCodeHistory && resultCode == RESULT_OK){
			mChooseTime = data.getLongExtra("time", XApplication.getFixSystemTime());
			updateTitle();
			requestTrack();
		}
	}
	
	/**
	 * Sizes a latch to the number of LocusShowPlugins. A plugin returning false counts down at
	 * once; the others count down when they are ready. The runner waits on the latch before
	 * delivering, so with 3 plugins of which one declines, 2 countdowns are still awaited. With no
	 * plugins the latch stays null and the runner does not wait.
	 */
	public void requestTrack(){
		CountDownLatch cdl = null;
		Collection<LocusShowPlugin> cols = getPlugins(LocusShowPlugin.class);
		if(cols.size() > 0){
			cdl = new CountDownLatch(cols.size());
			for(LocusShowPlugin p : cols){
				if(p.onLocusShowRequest(cdl) == false){
					cdl.countDown();
				}
			}
		}
		// Markers and polylines disappear here, but the marker and line maps are only reset when
		// the new result reaches handleLocus.
		getMap().clear();
		// The day is sent as an http value derived from mChooseTime; "show_error" asks the server
		// for the error fields read into LocusInfo.
		mTrackEvent = pushEvent(URLUtils.LocusTrack,
				new HttpMapValueBuilder()
				.put("uid", getUserId_2())
				.put("day", WUtils.timeStampToHttpParam(mChooseTime))
				.put("show_error", "1")
				.build(),cdl);
		if(mBusinessDetailView != null){
			mBusinessDetailView.setVisibility(View.GONE);
		}
	}
	
	public void updateTitle(){
		// Only the first LocusTitlePlugin runs: the return inside the loop skips both the other
		// plugins and the default title.
		for(LocusTitlePlugin p : getPlugins(LocusTitlePlugin.class)){
			p.onUpdateLocusTitle(mTextViewTitle, mUserName, mChooseTime);
			return;
		}
		// Default title is the name followed by the month and day in parentheses; String.valueOf
		// prints "null" if the name extra was absent.
		mTextViewTitle.setText(new StringBuilder(String.valueOf(mUserName))
			.append("(")
			.append(DateFormatUtils.format(mChooseTime / 1000, DateFormatUtils.getMd()))
			.append(")")
			.toString());
	}

	@Override
	public String getUserId_2() {
		return mUserId;
	}

	@Override
	public String getUserName() {
		return mUserName;
	}

	@Override
	public long getDayTime() {
		return mChooseTime;
	}
	
	public boolean isListMode(){
		// False until list mode has been entered once, because the list view is looked up lazily.
		return mListViewLocus != null && mListViewLocus.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches by row type: a normal point selects that point, an abnormal point selects the
		// line that leads into it, a turn item only acts when it carries business, and a line row
		// selects its line.
		Object o = parent.getItemAtPosition(position);
		if(o != null){
			if(o instanceof LocusPoint){
				LocusPoint li = (LocusPoint) o;
				if(isNormalLocus(li)){
					requestSelectLocusPoint(li);
				}else{
					// Location type 5 rows are skipped entirely; no line is selected for them.
					if(li.location_type == 5){
						return;	//假的位置
					}
					// Walks back to the nearest normal point row; lines are keyed by their first
					// point, and the normal point before an abnormal run is the first point of the
					// dashed line. Line rows are not normal, so they are skipped.
					for(int i = position - 1;i >= 0;--i){
						Object prevObject = parent.getItemAtPosition(i);
						if(prevObject != null && prevObject instanceof LocusItem){
							LocusItem prevItem = (LocusItem) prevObject;
							if(isNormalLocus(prevItem)){
								requestSelectLocusLine(prevItem.getId());
								break;
							}
						}
					}
				}
			}else if(o instanceof LocusTurnItem){
				LocusTurnItem ti = (LocusTurnItem) o;
				if(ti.getLocusPoint().business_list.size() > 0){
					requestSelectLocusPoint(ti.getLocusPoint());
				}
			}else if(o instanceof LocusLineItem){
				LocusLineItem lineItem = (LocusLineItem) o;
				requestSelectLocusLine(lineItem.locuses.get(0).getId());
			}
		}
	}
	
	public void requestSelectLocusPoint(LocusPoint li){
		// Business plugins get the first chance; the first one returning true ends the handling.
		boolean bHandle = false;
		if(li.business_list.size() > 0){
			for(LocusBusinessClickPlugin p : XApplication.getManagers(LocusBusinessClickPlugin.class)){
				if(p.onLocusBusinessClicked(this, li.business_list)){
					bHandle = true;
					break;
				}
			}
		}
		if(bHandle == false){
			// A point with business selects at once, without moving the camera or leaving list
			// mode; the callout appears when the BusinessList reply arrives.
			if(li.business_list.size() > 0){
				mLaunchDetailWhenGetBusiness = true;
				setSelectLocus(li);
			}else{
				// A plain stop centres the camera on the point at the current zoom and waits for
				// onCameraChangeFinish to open its detail.
				mLocusSelectAfterCameraChange = li;
				getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(
						li.getLatLng(), getMap().getCameraPosition().getZoom()));
				switchLocusMapMode();
			}
		}
	}
	
	public void requestSelectLocusLine(String locusId){
		// An unknown id does nothing. Otherwise the camera fits every point of the line with 30dp
		// padding and the line is selected after the move.
		mLocusSelectLineAfterCameraChange = mLocusLines.get(locusId);
		if(mLocusSelectLineAfterCameraChange != null){
			XLatLngBounds.Builder builder = new XLatLngBounds.Builder();
			for(LocusPoint l : mLocusSelectLineAfterCameraChange.locuses){
				builder.include(l.getLatLng());
			}
			getMap().moveCamera(XCameraUpdateFactory.newLatLngBounds(
					builder.build(), SystemUtils.dipToPixel(this, 30)));
			switchLocusMapMode();
		}
	}
	
	public void switchListMode(){
		// The list view is configured once, on first entry into list mode, with this activity as
		// row click listener.
		if(mListViewLocus == null){
			mListViewLocus = (ListView) findViewById(R.id.lv);
			WUtils.initListView(mListViewLocus);
			mListViewLocus.setOnItemClickListener(this);
			mListViewLocus.setBackgroundColor(getResources().getColor(R.color.bg_color));
			mListViewLocus.setAdapter(mLocusAdapter);
		}
		mListViewLocus.setVisibility(View.VISIBLE);
		// The "TA location" tab is only offered in map mode and reappears in switchLocusMapMode.
		getTabButtonAdapter().hideItem(R.string.locus_ta_location);
		if(mBusinessDetailView != null){
			mBusinessDetailView.setVisibility(View.GONE);
		}
		notifyMapVisibleChange(false);
	}
	
	public void switchLocusMapMode(){
		if(mListViewLocus != null){
			mListViewLocus.setVisibility(View.GONE);
		}
		getTabButtonAdapter().showItem(R.string.locus_ta_location);
		notifyMapVisibleChange(true);
	}
	
	@Override
	public void onCameraChangeFinish(XCameraPosition arg0) {
		super.onCameraChangeFinish(arg0);
		// Pending selections are cleared after use, so later camera moves do not select again;
		// both set mNeedBackListMode because they come from list taps.
		if(mLocusSelectAfterCameraChange != null){
			setSelectLocus(mLocusSelectAfterCameraChange);
			mNeedBackListMode = true;
			mLocusSelectAfterCameraChange = null;
		}
		if(mLocusSelectLineAfterCameraChange != null){
			setSelectLine(mLocusSelectLineAfterCameraChange, null);
			mNeedBackListMode = true;
			mLocusSelectLineAfterCameraChange = null;
		}
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		// A track result is used only when it succeeded and is the latest request.
		if(evt.isEventCode(URLUtils.LocusTrack)){
			if(evt.isSuccess() && evt.equals(mTrackEvent)){
				TrackInfo ti = evt.findReturnParam(TrackInfo.class);
				LocusInfo li = evt.findReturnParam(LocusInfo.class);
				handleLocus(ti,li);
			}
		}else if(evt.isEventCode("/loc/Locus/BusinessList")){
			if(evt.isSuccess()){
				@SuppressWarnings("unchecked")
				List<BusinessDataGroup> list = evt.findReturnParam(List.class);
				// An empty reply changes nothing. One group becomes a callout over the point; more
				// groups go into the centered dialog.
				if(list.size() > 0){
					if(list.size() == 1){
						// The detail screen opens only for a list-tap selection, and the callout
						// is still built under it.
						if(mLaunchDetailWhenGetBusiness){
							mLaunchDetailWhenGetBusiness = false;
							launchBusinessDetailActivity(list.get(0));
						}
						// The single group's rows are added directly into a vertical layout, one
						// child per adapter position, instead of being shown in a list view.
						BusinessDataGroupAdapter adapter = createBusinessDataGroupAdapter(true);
						adapter.replaceAll(list);
						final LinearLayout view = new LinearLayout(this);
						view.setOrientation(LinearLayout.VERTICAL);
						int count = adapter.getCount();
						for(int i = 0;i < count;++i){
							View subview = adapter.getView(i, null, view);
							view.addView(subview, new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						}
						view.setBackgroundResource(R.drawable.track_map2_info_bg);
						view.setPadding(WUtils.dipToPixel(12), WUtils.dipToPixel(10), 
								WUtils.dipToPixel(12), WUtils.dipToPixel(10));
						// EditAdapterWrapper supplies the frame and delete control around the
						// content; its delete callback closes the detail view, and the wrapped
						// adapter returns the same content view for any position.
						EditAdapterWrapper eaw = new EditAdapterWrapper(new HideableAdapter() {

							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								return view;
							}
						});
						eaw.setOnDelListener(new OnDelListener() {
							
							@Override
							public void onDelClickListener(Object item) {
								getLocusUIActivityPlugin().clearDetailView();
							}
						});
						
						// The callout is the 280dp-wide frame plus an arrow image whose 10dp
						// negative top margin makes it overlap the frame's bottom edge.
						LinearLayout v = new LinearLayout(this);
						v.setClickable(true);
						v.setOrientation(LinearLayout.VERTICAL);
						View frame = eaw.getView(0, null, v);
						v.addView(frame,new LinearLayout.LayoutParams(WUtils.dipToPixel(280),
								LayoutParams.WRAP_CONTENT));
						ImageView ivArrow = new ImageView(this);
						ivArrow.setId(R.id.ivArrow);
						ivArrow.setImageResource(R.drawable.track_map2_info_arrow);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.topMargin = - WUtils.dipToPixel(10);
						v.addView(ivArrow,lp);
						// The point travels as a parameter of the BusinessList event, set by
						// setSelectLocus, so the reply knows where to anchor.
						LocusPoint locus = evt.findParam(LocusPoint.class);
						Point p = getMap().getProjection().toScreenLocation(
								locus.getLatLng());
						// calculateLocusDetailOffset measures the view and returns its width. The
						// view is centred over the point and lifted by its height plus 30dp; for
						// example a point at (500, 800) with width 600, height 300 and 30dp as
						// 90px ends at (200, 410).
						int viewWidth = getLocusUIActivityPlugin().calculateLocusDetailOffset(v,p);
						getLocusUIActivityPlugin().setLocusDetailXOffset(getLocusUIActivityPlugin().getLocusDetailXOffset() - viewWidth / 2);
						getLocusUIActivityPlugin().setLocusDetailYOffset(- ( WUtils.dipToPixel(30) + v.getMeasuredHeight()));
						p.x -= viewWidth / 2;
						p.y -= SystemUtils.dipToPixel(this, 30) + v.getMeasuredHeight();
						
						getLocusUIActivityPlugin().setDetailView(v, p, locus.getLatLng());
						getLocusUIActivityPlugin().animateShowDetailView(ivArrow.getPaddingLeft());
						getLocusUIActivityPlugin().setDetailCircle(locus.getLatLng(), locus.acc);
						
						// The point's marker is redrawn as selected; addLocusMarker removes the
						// previous marker for the same id.
						addLocusMarker(locus,true);
					}else{
						// The auto-launch flag is always cleared for multiple groups, so the user
						// picks the group from the dialog.
						mLaunchDetailWhenGetBusiness = false;
						if(mBusinessDetailView == null){
							View view = SystemUtils.inflate(this, R.layout.locus_map_business_dialog);
							view.findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mBusinessDetailView.setVisibility(View.GONE);
								}
							});
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lp.gravity = Gravity.CENTER;
							FrameLayout wrap = new FrameLayout(this);
							wrap.addView(view,lp);
							FrameLayout.LayoutParams lpWrap = new FrameLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							// The dialog is wrapped in a match-parent frame added over the
							// activity content, centering it on screen.
							addContentView(wrap, lpWrap);
							mBusinessDetailView = wrap;
						}else{
							mBusinessDetailView.setVisibility(View.VISIBLE);
						}
						LinearLayout viewContent = (LinearLayout)
								mBusinessDetailView.findViewById(R.id.viewBusinessContent);
						// The first child of viewBusinessContent is kept; the list from the
						// previous reply, at index 1, is removed before the new one is added.
						if(viewContent.getChildCount() > 1){
							viewContent.removeViewAt(1);
						}
						int height;
						ListView lv;
						// Up to 3 groups use a wrap-content list capped at the screen height minus
						// 200dp; more groups get a list of exactly that height.
						if(list.size() <= 3){
							AdjustHeightListView alv = new AdjustHeightListView(this);
							alv.setMaxHeight(XApplication.getScreenHeight() - WUtils.dipToPixel(200));
							lv = alv;
							height = LayoutParams.WRAP_CONTENT;
						}else{
							lv = new ListView(this);
							height = XApplication.getScreenHeight() - WUtils.dipToPixel(200);
						}
						WUtils.initListView(lv);
						lv.setPadding(WUtils.dipToPixel(12), 0,
								WUtils.dipToPixel(12), 0);
						viewContent.addView(lv,new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, height));
						
						BusinessDataGroupAdapter adapter = createBusinessDataGroupAdapter(false);
						adapter.replaceAll(list);
						lv.setAdapter(adapter);
					}
				}
			}
		}
	}
	
	public void handleLocus(TrackInfo ti,LocusInfo li){
		// All selection and lookup state from the previous track is dropped first, because marker
		// ids and line ids belong to the old result.
		mMapIdToLocusMarker.clear();
		mLocusLines.clear();
		mLastSelectMarker = null;
		mLocusLastSelectPolyLine = null;
		mStartLocusId = null;
		mEndLocusId = null;
		LocusPoint endLocus = null;	//结束位置是上一点，防止上一点被移除
		
		getLocusUIActivityPlugin().clearDetailView();
		
		// Today's mileage and status are only recorded when the chosen day is the current day.
		boolean bToday = DateUtils.isDateDayEqual(mChooseTime, XApplication.getFixSystemTime());
		if(bToday){
			mTodayMileage = li.total;
		}
		
		HashMap<String,LocusLine> locusLines = ti.locusLines;
		List<LocusItem> locusItems = ti.locusItems;
		List<LocusPoint> items = ti.locusPoints;
		if(locusLines != null){
			mLocusLines = locusLines;
		}
		mLocusDashLines = ti.locusDashLines;
		
		mLocusInfo = li;
		
		// The single "#" is a placeholder that the status icon span replaces at index 0 to 1.
		SpannableStringBuilder ssb = new SpannableStringBuilder("#");
		
		// loc_status is used when non-zero; otherwise the older locstatus field is used.
		int locstatus = 0;
		if(li.loc_status == 0){
			locstatus = li.locstatus;
		}else{
			locstatus = li.loc_status;
		}
		if(bToday){
			mTodayStatus = String.valueOf(locstatus);
		}
        // Statuses 1 and 5 show total length and stay hours; 5 adds offline hours. Hours come from
        // seconds divided by 3600 with at most one decimal, so a totalDuration of 5400 shows 1.5.
        // Any other status shows only the length, with one icon for 2 and another for everything
        // else.
        if(locstatus == 1 || locstatus == 5){
            int icon;
            if(locstatus == 1){
                icon = R.drawable.track_tag_normal;
            }else{
                icon = R.drawable.track_tag_lack;
            }
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(1);
            ssb.setSpan(new OffsetImageSpan(this,icon,1).setYOffset(WUtils.dipToPixel(2)), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("   ").append(getString(R.string.locus_total_length, li.total))
                    .append(",")
                    .append(getString(R.string.stay)).append(nf.format(ti.totalDuration / 3600f))
                    .append(getString(R.string.hour));
            if(locstatus == 5){
                ssb.append(",").append(getString(R.string.locus_realtimereview_offline))
                        .append(nf.format(ti.totalMissDuration / 3600f))
                        .append(getString(R.string.hour));
            }
            
        }else {
            int icon;
            if(locstatus == 2){
                icon = R.drawable.track_tag_other;
            }else{
                icon = R.drawable.track_tag_none;
            }
            ssb.setSpan(new OffsetImageSpan(this,icon,1).setYOffset(WUtils.dipToPixel(2)), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("   ").append(getString(R.string.locus_total_length, li.total));
        }
		mTextViewLocusInfo.setText(ssb);
		// The error banner is shown only when the status is not 1 and the server sent an error
		// text.
		if(locstatus == 1 || TextUtils.isEmpty(li.loc_err)){
			mViewError.setVisibility(View.GONE);
		}else{
			mViewError.setVisibility(View.VISIBLE);
			mTextViewError.setText(li.loc_err);
		}
		
		// The runner fills taLocation only while the day is not ended and no abnormal point
		// follows the last normal one; each LocateUserActivityPlugin then places the user's
		// current-position marker there.
		if(ti.taLocation != null){
			LocusPoint lp = ti.taLocation;
			for(LocateUserActivityPlugin ap : getPlugins(LocateUserActivityPlugin.class)){
				ap.setTaLocationMarker(new LocateReply(getUserId_2(), lp.lat, lp.lng, lp.location, lp.location_type, lp.acc));
			}
		}
		if(items.size() > 0){
			XLatLngBounds.Builder boundsBuilder = XLatLngBounds.builder();
			boolean bMove = false;
			boolean bIncluded = false;
			for(LocusPoint locus : items){
				// Only normal points get markers here. A point's marker is created before
				// mEndLocusId moves to it, so during the loop no point is drawn with the end icon;
				// the end is fixed after the loop.
				if(isNormalLocus(locus)){
					XLatLng ll = new XLatLng(locus.lat, locus.lng);
					// The first normal point becomes the start before its marker is built, so
					// createMarkerView gives it the start icon.
					if(mStartLocusId == null){
						mStartLocusId = locus.getId();
					}
					addLocusMarker(locus,false);
					if(li.today_is_end){
						mEndLocusId = locus.getId();
						endLocus = locus;
					}
					bIncluded = true;
					boundsBuilder.include(ll);
					// The camera first jumps to zoom 10 on the first normal point, then fits the
					// bounds of all points with 30dp padding if anything was included.
					if(bMove == false){
						bMove = true;
						getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(ll,10));
					}
				}
			}
			// Plugins may add their own positions to the bounds; returning true forces the bounds
			// camera move even if no normal point was found.
			for(LatLngBoundsBuildPlugin p : getPlugins(LatLngBoundsBuildPlugin.class)){
				if(p.onBuildLatLngBounds(boundsBuilder)){
					bIncluded = true;
				}
			}
			if(bIncluded){
				getMap().moveCamera(XCameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 
						SystemUtils.dipToPixel(this, 30)));
			}
			// When the day ended, the last normal point is the end. If the last list item is that
			// point as a turn item, the row is dropped; if the last item is an abnormal point, the
			// end marker is abandoned.
			if(mEndLocusId != null){
				boolean bHandleEnd = true;
				if(locusItems.size() > 0){
					LocusItem lastItem = locusItems.get(locusItems.size() - 1);
					if(lastItem.getId().equals(mEndLocusId)){
						if(lastItem instanceof LocusTurnItem){
							locusItems.remove(locusItems.size() - 1);
						}
					}else if(lastItem instanceof LocusPoint && 
							isNormalLocus((LocusPoint) lastItem) == false){
						mEndLocusId = null;
						bHandleEnd = false;
					}
				}
				if(bHandleEnd){
					// A point drawn with a marker gets it re-iconed as end. A zero-duration point
					// without business had no marker, so one is added and the point itself is
					// appended to the list as its end row.
					XMarker m = mMapIdToLocusMarker.get(mEndLocusId);
					if(m != null){
						m.setIcon(XBitmapDescriptorFactory.fromView(createMarkerView((LocusPoint) m.getObject(), false)));
					}else{
						addLocusMarker(endLocus,false);
						
						locusItems.add(endLocus);
					}
				}
			}
			// Polylines are drawn after markers; draw data is only present when the runner found
			// more than one distinct line point.
			if(ti.drawInfos != null){
				for(DrawInfo di : ti.drawInfos){
					drawLocusLine(di);
				}
			}
		}
		// Runs even without points, emptying the list for a day with no data.
		mLocusAdapter.replaceAll(locusItems);
	}
	
	public BusinessDataGroupAdapter createBusinessDataGroupAdapter(boolean bSingleMode){
		// The group adapter shows group heads; each group's rows come from the wrapped
		// BusinessDataAdapter, and a row click reads the group from the clicked view's tag.
		BusinessDataGroupAdapter dataGroupAdapter = new BusinessDataGroupAdapter(bSingleMode);
		BusinessDataAdapter businessDataAdapter = new BusinessDataAdapter();
		dataGroupAdapter.setItemAdaper(businessDataAdapter)
	        .setIsFilterChildEmpty(false)
	        .setChildAdapter(new LocusBusinessItemAdapterWrapper(businessDataAdapter,getUserId_2(),
	            		new OnClickListener() {
	            	
					@Override
					public void onClick(View v) {
						BusinessDataGroup group = (BusinessDataGroup) v.getTag();
						launchBusinessDetailActivity(group);
					}
				}).setSingleMode(bSingleMode));
		return dataGroupAdapter;
	}
	
	public void launchBusinessDetailActivity(BusinessDataGroup group){
		// A null group is ignored. Function id "0" opens the power screen; any other id lets its
		// launch plugins try first, then falls back to the generic detail launch with the user,
		// client and day in the bundle.
		if(group != null){
			if("0".equals(group.fun_id) == false){
				for(LocusBusinessLaunchPlugin p : FunctionManager.getFunIdPlugins(group.fun_id, LocusBusinessLaunchPlugin.class)){
					if(p.onLaunchBusinessDetail(this, group.getId(), getUserId_2(), getUserName(), mChooseTime, group)){
						return;
					}
				}
				
				Bundle b = new Bundle();
				b.putString("id", group.getId());
				b.putString("uid", getUserId_2());
				b.putString("uname", getUserName());
				b.putString("cli_id", group.cli_id);
				b.putLong("time", mChooseTime);
				FunUtils.launchDetailActivity(this, group.fun_id, b);
			}else{
				launchLocusPowerActivity();
			}
		}
	}
	
	protected XMarker addLocusMarker(LocusPoint locus,boolean bSelect){
		// Returns null and leaves the map untouched when createMarkerView gives no view, which
		// happens for plain zero-duration points.
		XMarker m = null;
		View content = createMarkerView(locus, bSelect);
		if(content != null){
			XMarkerOptions marker = new XMarkerOptions();
			marker.position(new XLatLng(locus.lat, locus.lng))
				.icon(XBitmapDescriptorFactory.fromView(content));
			m = getMap().addMarker(marker);
			
			m.setObject(locus);
			// The new marker is stored before the old one for the same id is removed, so the map
			// never holds two markers for one point.
			XMarker old = mMapIdToLocusMarker.put(locus.getId(), m);
			if(old != null){
				old.remove();
			}
			if(bSelect){
				mLastSelectMarker = m;
			}
		}
		
		return m;
	}
	
	protected View createMarkerView(LocusPoint locus,boolean bSelect){
		// Start is checked before end, so a point that is both shows the start look. Start and end
		// prefer a business with function id "1", then the first business, then the flag drawable;
		// other points use the first business, then a stay drawable only when duration is
		// non-zero.
		View content;
		if(locus.getId().equals(mStartLocusId)){
			BusinessInfo bi = locus.getBusinessInfo("1");
			if(bi == null){
				content = buildBusniessView(locus);
				if(content == null){
					ImageView iv = new ImageView(this);
					iv.setImageResource(bSelect ? R.drawable.track_map2_start_s : R.drawable.track_map2_start);
					content = iv;
				}else{
					content.setSelected(bSelect);
				}
			}else{
				content = buildBusinessView(bi, locus.business_list.size());
				content.setSelected(bSelect);
			}
		}else if(locus.getId().equals(mEndLocusId)){
			BusinessInfo bi = locus.getBusinessInfo("1");
			if(bi == null){
				content = buildBusniessView(locus);
				if(content == null){
					ImageView iv = new ImageView(this);
					iv.setImageResource(bSelect ? R.drawable.track_map2_end_s : R.drawable.track_map2_end);
					content = iv;
				}else{
					content.setSelected(bSelect);
				}
				
			}else{
				content = buildBusinessView(bi, locus.business_list.size());
				content.setSelected(bSelect);
			}
		}else{
			content = buildBusniessView(locus);
			if(content == null){
				ImageView iv = new ImageView(this);
				if(locus.duration == 0){
					content = null;
				}else{
					iv.setImageResource(bSelect ? R.drawable.track_map2_stay_s : R.drawable.track_map2_stay);
					content = iv;
				}
			}else{
				content.setSelected(bSelect);
			}
		}
		return content;
	}
	
	public View buildBusniessView(LocusPoint item){
		// Uses the first business record and the total count, so a point with 3 records shows the
		// first name and the badge 3.
		return item.business_list.size() > 0 ? 
				buildBusinessView(item.business_list.get(0), item.business_list.size()) : null;
	}
	
	public View buildBusinessView(BusinessInfo bi,int size){
		LocusBusinessUIPlugin p = getBusinessUIPlugin(bi.fun_id);
		
		View v = SystemUtils.inflate(this, R.layout.locus_map_business);
		TextView tvInfo = (TextView) v.findViewById(R.id.tvInfo);
		TextView tvNum = (TextView) v.findViewById(R.id.tvNum);
		// The empty second state matches any view, so text is the plugin's color when the marker
		// is selected and enabled and white otherwise; a plugin returning 0 gets a fixed blue
		// fallback.
		int states[][] = {{android.R.attr.state_selected, android.R.attr.state_enabled},{}};
		int selectColor = p.getMapMarkerTextSelectColor(bi);
		if(selectColor == 0){
			selectColor = 0xff2e7aaf;
		}
		int colors[] = {selectColor,getResources().getColor(R.color.white)};
		ColorStateList csl = new ColorStateList(states, colors);
		tvInfo.setTextColor(csl);
		// The count badge only appears for more than one record; without it the text's top and
		// right margins are zeroed so it fills the space.
		if(size > 1){
			tvNum.setText(String.valueOf(size));
		}else{
			tvNum.setVisibility(View.GONE);
			MarginLayoutParams lp = (MarginLayoutParams) tvInfo.getLayoutParams();
			lp.topMargin = 0;
			lp.rightMargin = 0;
			tvInfo.setLayoutParams(lp);
		}
		tvInfo.setText(bi.name);
		int mapMarkerRes = p.getMapMarkerResId(bi);
		if(mapMarkerRes == 0){
			mapMarkerRes = R.drawable.selector_track_map2_blue;
		}
		tvInfo.setBackgroundResource(mapMarkerRes);
		
		return v;
	}
	
	public LocusBusinessUIPlugin getBusinessUIPlugin(String funId){
		// Never returns null, so callers read its values without checks.
		LocusBusinessUIPlugin p = FunctionManager.getSingleFunIdPlugins(funId, LocusBusinessUIPlugin.class);
		return p == null ? mSimpleLocusBusinessUIPlugin : p;
	}
	
	protected void drawLocusLine(DrawInfo di){
		XPolylineOptions polylineoptions = new XPolylineOptions();
		polylineoptions.addAll(di.points);
		// Dashed stretches are plain dotted lines in a fixed pale color; all other lines use the
		// arrow texture.
		if(di.bDash){
			polylineoptions.color(0xFFE7B4B0)
				.setDottedLine(true)
				.width(getLocusPolylineWidth());
		}else{
			buildPolylineOptions(polylineoptions);
		}
		getMap().addPolyline(polylineoptions);
	}
	
	protected void buildPolylineOptions(XPolylineOptions options){
		// The texture bitmap is decoded from the raw resource on every call.
		Bitmap bmp = decodeRawBitmap(R.raw.track_map_arrow);
		options.setCustomTexture(XBitmapDescriptorFactory.fromBitmap(bmp));
		options.setUseTexture(true);
		options.geodesic(true);
		options.width(getLocusPolylineWidth());
	}
	
	private static Bitmap decodeRawBitmap(int resId){
		// The stream is closed in finally even when decoding throws; an error from close is only
		// printed.
		InputStream is = XApplication.getApplication().getResources().openRawResource(resId);
		try{
			return BitmapFactory.decodeStream(is);
		}finally{
			try{
				is.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	protected int getLocusPolylineWidth(){
		// One width shared by normal, dashed and selected lines, 10dp converted to pixels.
		return SystemUtils.dipToPixel(XApplication.getApplication(), 10);
	}
	
	@Override
	public void onMapClick(XLatLng arg0) {
		super.onMapClick(arg0);
		// The accuracy circle is tested first; a tap inside it keeps the current selection.
		// Otherwise a hit line is selected at the tap point and a miss clears the selection.
		LocusUIActivityPlugin ui = WUtils.getSinglePlugin(this, LocusUIActivityPlugin.class);
		if(ui.hitTestCircle(arg0) == false){
			LocusLine line = hitTestLine(arg0);
			if(line != null){
				setSelectLine(line,mLocusLineClickPoint);
			}else{
				getLocusUIActivityPlugin().clearSelectStatus();
			}
		}
	}
	
	@Override
	public boolean onMarkerClick(XMarker arg0) {
		// Locus markers are always consumed, even abnormal ones that select nothing; other markers
		// go to the superclass.
		boolean bHandle = true;
		Object obj = arg0.getObject();
		if(obj != null && obj instanceof LocusItem){
			LocusItem item = (LocusItem) obj;
			if(isNormalLocus(item)){
				setSelectLocus(item);
			}
		}else{
			bHandle = super.onMarkerClick(arg0);
		}
		return bHandle;
	}
	
	@Override
	public void clearSelectStatus() {
		// The previously selected marker gets its unselected icon back; a marker whose object is
		// not a LocusPoint is only forgotten.
		if(mLastSelectMarker != null){
			
			Object obj = mLastSelectMarker.getObject();
			if(obj != null && obj instanceof LocusPoint){
				LocusPoint l = (LocusPoint) obj;
				mLastSelectMarker.setIcon(XBitmapDescriptorFactory.fromView(createMarkerView(l, false)));
			}
			
			mLastSelectMarker = null;
		}
		if(mLocusLastSelectPolyLine != null){
			mLocusLastSelectPolyLine.remove();
			
			mLocusLastSelectPolyLine = null;
		}
		mLocusAdapter.clearSelectItem();
		
		if(mBusinessDetailView != null){
			mBusinessDetailView.setVisibility(View.GONE);
		}
	}
	
	protected void setSelectLocus(LocusItem li){
		LocusPoint locus = li.getLocusPoint();
		if(locus != null){
			// With business, the properties of every record are sent as a JSON array; a record
			// that fails is skipped. The point rides along as event parameter, and only the
			// accuracy circle is drawn until the reply comes.
			if(locus.business_list.size() > 0){
				JSONArray ja = new JSONArray();
				for(BusinessInfo bi : locus.business_list){
					try {
						ja.put(bi.propertys.getJSONObject());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				pushEvent("/loc/Locus/BusinessList", new HttpMapValueBuilder()
					.put("business_list", ja.toString()).build(), locus);
				getLocusUIActivityPlugin().clearSelectStatus();
				getLocusUIActivityPlugin().setDetailCircle(locus.getLatLng(), locus.acc);
			}else{
				// Without business, a stay callout is built from the point; its close icon is
				// handled by onClick.
				View v = SystemUtils.inflate(this, R.layout.locus_stay_detail);
				TextView tvStayTime = (TextView) v.findViewById(R.id.tvStayTime);
				TextView tvLocation = (TextView) v.findViewById(R.id.tvLocation);
				View viewArrow = v.findViewById(R.id.ivArrow);
				v.findViewById(R.id.ivDetailClose).setOnClickListener(this);
				StringBuffer sb = new StringBuffer();
				boolean bHandled = false;
				// Start or end with zero duration shows "start/end HH:mm". Any other zero-duration
				// point shows its middle label with the time, and a stop shows its stay length
				// from time to last_time, such as 5400 seconds as "1 hour 30".
				if(locus.getId().equals(mStartLocusId)){
					if(locus.duration == 0){
						sb.append(getString(R.string.locus_start_point))
							.append(" ")
							.append(DateFormatUtils.format(locus.time, DateFormatUtils.getHm()));
						bHandled = true;
					}
				}else if(locus.getId().equals(mEndLocusId)){
					if(locus.duration == 0){
						sb.append(getString(R.string.locus_end_point))
							.append(" ")
							.append(DateFormatUtils.format(locus.time, DateFormatUtils.getHm()));
						bHandled = true;
					}
				}
				if(bHandled == false){
					if(locus.duration == 0){
						sb.append(getString(R.string.locus_middle))
							.append("(").append(DateFormatUtils.format(locus.time, DateFormatUtils.getHm())).append(")");
					}else{
						sb.append(getString(R.string.stay))
							.append(" ")
							.append(getStayTime(locus,false,false))
							.append("(").append(DateFormatUtils.format(locus.time, DateFormatUtils.getHm()))
							.append("~")
							.append(DateFormatUtils.format(locus.last_time, DateFormatUtils.getHm()))
							.append(")");
					}
				}
				tvStayTime.setText(sb);
				tvLocation.setText(getLocationDesc(locus.location, locus.acc));
				
				// Same placement as the business callout: centred over the point and lifted by its
				// height plus 30dp.
				Point p = getMap().getProjection().toScreenLocation(locus.getLatLng());
				int viewWidth = getLocusUIActivityPlugin().calculateLocusDetailOffset(v,p);
				getLocusUIActivityPlugin().setLocusDetailXOffset(getLocusUIActivityPlugin().getLocusDetailXOffset() - viewWidth / 2);
				getLocusUIActivityPlugin().setLocusDetailYOffset(- ( WUtils.dipToPixel(30) + v.getMeasuredHeight()));
				
				p.x -= viewWidth / 2;
				p.y -= SystemUtils.dipToPixel(this, 30) + v.getMeasuredHeight();
				
				getLocusUIActivityPlugin().setDetailView(v, p, locus.getLatLng());
				getLocusUIActivityPlugin().animateShowDetailView(viewArrow.getPaddingLeft());
				getLocusUIActivityPlugin().setDetailCircle(locus.getLatLng(), locus.acc);
				
				addLocusMarker(locus,true);
			}
			// Highlights the first non-line row with the point's id, so a turn item sharing the id
			// is also matched; position counts every row, including lines.
			int position = 0;
			for(LocusItem item : mLocusAdapter.getAllItem()){
				if(item.isLine() == false && locus.getId().equals(item.getId())){
					setLocusAdapterSelectItem(item, position);
					break;
				}
				position++;
			}
		}
	}
	
	protected SpannableStringBuilder getLocationDesc(String location,float acc){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// An empty location shows the "unknown" string; otherwise XLocationManager adjusts the
		// description.
		if(TextUtils.isEmpty(location)){
			ssb.append(getString(R.string.unknow));
		}else{
			ssb.append(XLocationManager.modificationLocationDescNearby(location));
		}
		// Accuracy is appended in gray only when non-zero and truncated to an int, so 35.7 shows
		// as 35.
		if(acc != 0){
			int start = ssb.length();
			ssb.append(getString(R.string.locus_range, String.valueOf((int)acc)));
			ssb.setSpan(new ForegroundColorSpan(
					getResources().getColor(R.color.gray)), 
					start, ssb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	
	protected void setSelectLine(LocusLine line,Point clickPoint){
		if(line != null){
			View v = SystemUtils.inflate(this, R.layout.locus_line_detail);
			TextView tvTime = (TextView) v.findViewById(R.id.tvTime);
			View viewArrow = v.findViewById(R.id.ivArrow);
			v.findViewById(R.id.ivDetailClose).setOnClickListener(this);
			StringBuffer sb = new StringBuffer();
			
			// A line marked dashed is described as a gap without track; any other line as movement
			// from leaving its first point to reaching its last.
			LocusPoint firstLocus = line.locuses.get(0);
			if(mLocusDashLines.containsKey(firstLocus.getId())){
				List<LocusItem> lis = mLocusAdapter.getAllItem();
				boolean bFind = false;
				long startTime = firstLocus.last_time;
				long endTime = 0;
				// Scans the rows after the first point's row; each following abnormal row moves
				// the end time to its last_time, until a line or normal row stops it. The gap is
				// shown only when the end is after the start.
				for(LocusItem li : lis){
					if(bFind == false){
						if(li.getId().equals(firstLocus.getId())){
							bFind = true;
						}
					}else{
						if(li.isLine() || isNormalLocus(li)){
							break;
						}
						endTime = li.getLocusPoint().last_time;
					}
				}
				sb.append(getString(R.string.locus_no_track));
				long dis = endTime - startTime;
				if(dis > 0){
					sb.append(" ")
						.append(getStayTime(dis,false,true))
						.append("\n")
						.append("(")
						.append(DateFormatUtils.format(startTime, DateFormatUtils.getHm()))
						.append("~")
						.append(DateFormatUtils.format(endTime, DateFormatUtils.getHm()))
						.append(")");
				}
			}else{
				LocusPoint lastLocus = line.locuses.get(line.locuses.size() - 1);
				sb.append(getString(R.string.move))
					.append(" ")
					.append(getStayTime(lastLocus.time - firstLocus.last_time, false, false))
					.append(" ")
					.append("(")
					.append(DateFormatUtils.format(firstLocus.last_time, DateFormatUtils.getHm()))
					.append("~")
					.append(DateFormatUtils.format(lastLocus.time, DateFormatUtils.getHm()))
					.append(")");
			}
			tvTime.setText(sb);
			
			// Without a tap point the detail sits at the midpoint of a 2-point line, otherwise at
			// the middle vertex; 5 points give index 2.
			if(clickPoint == null){
				List<XLatLng> points = line.getPoints();
				if(points.size() == 2){
					XLatLng l1 = points.get(0);
					XLatLng l2 = points.get(1);
					XLatLng ll = new XLatLng(l1.latitude + (l2.latitude - l1.latitude) / 2,
							l1.longitude + (l2.longitude - l1.longitude) / 2);
					clickPoint = getMap().getProjection().toScreenLocation(ll);
				}else{
					int index = points.size() / 2;
					XLatLng ll = points.get(index);
					clickPoint = getMap().getProjection().toScreenLocation(ll);
				}
			}
			Point p = clickPoint;
			// The anchor is the map position under the screen point, so the view follows the map
			// when it moves.
			XLatLng anchor = getMap().getProjection().fromScreenLocation(p);
			int viewWidth = WUtils.getSinglePlugin(this, LocusUIActivityPlugin.class).calculateLocusDetailOffset(v,p);
			getLocusUIActivityPlugin().setLocusDetailXOffset(getLocusUIActivityPlugin().getLocusDetailXOffset() - viewWidth / 2);
			// Lines are lifted by the view's height only, without the 30dp gap used for points.
			getLocusUIActivityPlugin().setLocusDetailYOffset(- v.getMeasuredHeight());
			
			p.x -= viewWidth / 2;
			p.y += getLocusUIActivityPlugin().getLocusDetailYOffset();
			
			getLocusUIActivityPlugin().setDetailView(v, p, anchor);
			getLocusUIActivityPlugin().animateShowDetailView(viewArrow.getPaddingLeft());
			
			// Dashed lines return null here, so they get no highlight overlay.
			mLocusLastSelectPolyLine = addSelectLocusLine(line);
			
			int position = 0;
			String id1 = line.locuses.get(0).getId();
			boolean bContinueSet = false;
			// Selects the line row whose id matches the first point. For a dashed line there is no
			// line row; the abnormal rows right after the normal row with that id are selected
			// together, stopping at the next line or normal row.
			for(LocusItem item : mLocusAdapter.getAllItem()){
				if(item.isLine()){
					if(bContinueSet){
						break;
					}else if(id1.equals(item.getId())){
						setLocusAdapterSelectItem(item, position);
						break;
					}
				}else if(isNormalLocus(item) == false){
					if(bContinueSet){
						mLocusAdapter.addSelectItem(item);
					}else{
						LocusItem prevItem = (LocusItem) mLocusAdapter.getItem(position - 1);
						if(prevItem != null && id1.equals(prevItem.getId())){
							setLocusAdapterSelectItem(item, position);
							bContinueSet = true;
						}
					}
				}else if(bContinueSet){
					break;
				}
				++position;
			}
		}
	}
	
	public void setLocusAdapterSelectItem(LocusItem item,final int position){
		// Only one item stays selected after this call; extra rows must be added afterwards with
		// addSelectItem.
		mLocusAdapter.clearSelectItem();
		mLocusAdapter.addSelectItem(item);
		if(mListViewLocus != null){
			mListViewLocus.setSelection(position);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Close icons of both callouts share this handler; the power button sits on abnormal list
		// rows.
		if(v.getId() == R.id.ivDetailClose){
			getLocusUIActivityPlugin().clearDetailView();
		}else if(v.getId() == R.id.viewLookPower){
			launchLocusPowerActivity();
		}else
			super.onClick(v);
	}
	
	public void launchLocusPowerActivity(){
		SystemUtils.launchActivity(this, LocusPowerActivity.class,
				LocusPowerActivity.buildLaunchBundle(getUserId_2(), getUserName(), mChooseTime));
	}
	
	public LocusUIActivityPlugin getLocusUIActivityPlugin(){
		return LocusUIActivityPlugin.get(this);
	}
	
	public String getStayTime(LocusPoint locus,boolean bNewLine,boolean bFenZhong){
		return getStayTime(locus.duration, bNewLine, bFenZhong);
	}
	
	private String getStayTime(long duration, boolean bNewLine, boolean bFenZhong){
		String s;
		
		// Duration in seconds, floored to minutes. From 60 minutes on it shows hours and the
		// remaining minutes, leaving minutes out when zero: 3725 gives "1 hour 2", 7200 gives "2
		// hours". Under an hour it shows minutes with a minimum of 1, so 30 seconds gives "1".
		// bFenZhong picks the longer minute word, bNewLine breaks between hours and minutes.
		long minute = duration / 60;
		if(minute >= 60){
			long hour = minute / 60;
			minute = minute % 60;
			if(minute > 0){
				s = new StringBuilder(String.valueOf(hour))
					.append(getString(R.string.hour))
					.append(bNewLine ? "\n" : "")
					.append(minute)
					.append(getString(bFenZhong ? R.string.fenzhong : R.string.fen)).toString();
			}else{
				s = new StringBuilder(String.valueOf(hour)).append(getString(R.string.hour)).toString();
			}
		}else{
			if(minute == 0){
				minute = 1;
			}
			s = new StringBuilder(String.valueOf(minute))
				.append(getString(bFenZhong ? R.string.fenzhong : R.string.fen)).toString();
		}
		return s;
	}
	
	protected XPolyline addSelectLocusLine(LocusLine line){
		// No overlay for empty or dashed lines; an exception while adding is printed and null is
		// returned.
		if(line.points.size() > 0 && mLocusDashLines.containsKey(
				line.locuses.get(0).getId()) == false){
			try{
				XPolylineOptions polylineoptions = new XPolylineOptions();
				polylineoptions.addAll(line.points);
				buildSelectPolylineOptions(polylineoptions);
				return getMap().addPolyline(polylineoptions);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	protected void buildSelectPolylineOptions(XPolylineOptions options){
		Bitmap bmp = decodeRawBitmap(R.raw.track_map_arrow_s);
		options.setCustomTexture(XBitmapDescriptorFactory.fromBitmap(bmp));
		options.setUseTexture(true);
		options.geodesic(true);
		options.width(getLocusPolylineWidth());
	}
	
	protected LocusLine hitTestLine(XLatLng arg0) {
			// Vertices are projected to screen pixels and each segment is tested in turn; the
			// first hit in map iteration order wins, and no further lines are checked. Only lines
			// with at least 2 points are tested.
			Point clickPoint = getMap().getProjection().toScreenLocation(arg0);
			
			for(LocusLine line : mLocusLines.values()){
				List<XLatLng> temps = line.getPoints();
				int count = temps.size();
				if(count >= 2){
					List<Point> points = new ArrayList<Point>();
					for(XLatLng ll : temps){
						Point p = getMap().getProjection().toScreenLocation(ll);
						points.add(p);
					}
					Point p1,p2;
					for(int i = 0,imax = count - 1;i < imax;++i){
						p1 = points.get(i);
						p2 = points.get(i + 1);
						// Coincident endpoints count as a dot hit within 50px.
						if(p1.equals(p2)){
							double hErr = WUtils.calculatePointDistance(clickPoint, p1);
							if(hErr < 50){
								mLocusLineClickPoint = p1;
								return line;
							}
						}else if(p1.x == p2.x || p1.y == p2.y){
							// A vertical or horizontal segment has no usable slope. The foot of the
							// perpendicular keeps the segment's fixed coordinate and the tap's other one.
							boolean bVertical = p1.x == p2.x;
							float side = bVertical ? (float)(clickPoint.y - p1.y) * (clickPoint.y - p2.y)
									: (float)(clickPoint.x - p1.x) * (clickPoint.x - p2.x);
							// The product is zero or negative only when the tap's moving
							// coordinate lies between the endpoints. For p1 (10,0), p2 (10,100)
							// and a tap at (30,50): side is -2500, the foot is (10,50), 20px away,
							// so a hit.
							if(side <= 0){
								Point p = bVertical ? new Point(p1.x, clickPoint.y) : new Point(clickPoint.x, p1.y);
								double hErr = WUtils.calculatePointDistance(clickPoint, p);
								if(hErr < 40){
									mLocusLineClickPoint = p;
									return line;
								}
							}
						}else{
							float k = (float)(p1.y - p2.y)/(p1.x - p2.x);		//线段BC的斜率
							float b = p1.y - p1.x*k;							//线段BC的截距
							float b1 = clickPoint.y + clickPoint.x/k ;			//点G的截距
							float p1temp = -p1.x/k + b1 - p1.y;
							float p2temp = -p2.x/k + b1 - p2.y;
							// Example: p1 (0,0), p2 (100,100), tap (60,40) gives k 1, b 0, b1 100,
							// p1temp 100 and p2temp -100. The foot is (50,50), about 14px away,
							// below 40, so the line is hit there.
							if (p1temp *p2temp <= 0){	//判断AD是否与BC有相交,即判断p1,p2是否在点G的两侧
								double x = (b1 - b)/(1/k + k);
								double y = k * x + b;
								Point p = new Point((int)x,(int)y);
								double hErr = WUtils.calculatePointDistance(clickPoint, p);
								if(hErr < 40){
									mLocusLineClickPoint = p;
									return line;
								}
							}
						}
					}
				}
			}
			return null;
	}
	
	private static class DrawInfo{
		/**
		 * Points for one polyline; bDash picks the dotted style in drawLocusLine.
		 */
		List<XLatLng> points;
		boolean bDash;
		
		public DrawInfo(List<XLatLng> points,boolean bDash){
			this.points = points;
			this.bDash = bDash;
		}
	}
	
	private static class LocusPoint extends LocusItem{
		/**
		 * Fields are filled from JSON by name. Times are in seconds, duration is the stay length,
		 * and status 1 with a location type other than 5 marks a normal point.
		 */
		private static final long serialVersionUID = 1L;
		long time;
		String location;
		String error_msg;
		int status;
		long duration;
		double lat;
		double lng;
		float acc;
		int location_type;
		long last_time;
		boolean is_show_power;
		XLatLng ll;
		
		@JsonAnnotation(listItem=BusinessInfo.class)
		List<BusinessInfo> business_list = Collections.emptyList();
		
		public LocusPoint(String id) {
			super(id);
		}
		
		public BusinessInfo getBusinessInfo(String funId){
			for(BusinessInfo bi : business_list){
				if(TextUtils.equals(funId, bi.fun_id)){
					return bi;
				}
			}
			return null;
		}
		
		public XLatLng getLatLng(){
			// Built once and cached, so repeated calls return the same object.
			if(ll == null){
				ll = new XLatLng(lat,lng);
			}
			return ll;
		}

		@Override
		public LocusPoint getLocusPoint() {
			return this;
		}

		@Override
		public int getStatus() {
			return status;
		}

		@Override
		public int getLocationType() {
			return location_type;
		}
		
	}
	
	private static class LocusLine{
		/**
		 * locuses are the points that make up the line; points are its smoothed coordinates,
		 * possibly a sub-list of the whole smoothed track.
		 */
		List<LocusPoint> locuses;
		List<XLatLng> points;
		
		public LocusLine(List<LocusPoint> locuses,List<XLatLng> points){
			this.locuses = locuses;
			this.points = points;
		}
		
		public List<XLatLng> getPoints(){
			// Returns a new list each call, so callers can change it without touching the line.
			return new ArrayList<XLatLng>(points);
		}
	}
	
	private static class LocusItem extends IDObject{

		private static final long serialVersionUID = 1L;

		public LocusItem(String id) {
			super(id);
		}
		
		public boolean isLine(){
			// The defaults return status 0, so any item type that does not override getStatus,
			// such as a line row, never counts as normal.
			return false;
		}
		
		public int getStatus(){
			return 0;
		}
		
		public int getLocationType(){
			return 0;
		}
		
		public LocusPoint getLocusPoint(){
			return null;
		}
	}
	
	private static class LocusTurnItem extends LocusItem{

		private static final long serialVersionUID = 1L;

		LocusPoint locus;
		
		public LocusTurnItem(LocusPoint locus) {
			// Shares its point's id, so id lookups in the list and marker maps match both.
			super(locus.getId());
			this.locus = locus;
		}
		
		@Override
		public LocusPoint getLocusPoint() {
			return locus;
		}

		@Override
		public int getStatus() {
			return locus.status;
		}

		@Override
		public int getLocationType() {
			return locus.location_type;
		}
	}
	
	private static class LocusLineItem extends LocusItem{
		private static final long serialVersionUID = 1L;
		List<LocusPoint> locuses;
		
		public LocusLineItem(List<LocusPoint> locuses) {
			// The id is the first point's id, the same key under which the line is stored in
			// mLocusLines; an empty list throws here.
			super(locuses.get(0).getId());
			this.locuses = locuses;
		}
		
		@Override
		public boolean isLine() {
			return true;
		}

		@Override
		public LocusPoint getLocusPoint() {
			return locuses.get(0);
		}
	}
	
	static boolean isNormalLocus(LocusItem l){
		// Normal means status 1 and not location type 5.
		return l.getStatus() == 1 && l.getLocationType() != 5;
	}
	
	private static class TrackInfo{
		long totalDuration;
		long totalMissDuration;
		LocusPoint taLocation;
		/**
		 * The runner fills these ids, but handleLocus derives its own start and end from
		 * locusPoints.
		 */
		String endLocusId;
		String startLocusId;
		HashMap<String,LocusLine> locusLines;
		HashMap<String,String> locusDashLines = new HashMap<String,String>();
		List<LocusItem> locusItems;
		List<DrawInfo> drawInfos;
		List<LocusPoint> locusPoints;
	}
	
	private static class GetLocusRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event evt) throws Exception {
			RequestParams rp = new RequestParams(evt.findParam(HashMap.class));
			JSONObject jo = doPost(evt, URLUtils.LocusTrack,rp);
			// The raw points come from the "list" array; the top-level object also becomes
			// LocusInfo and is returned first.
			List<LocusPoint> items = (List<LocusPoint>) JsonParseUtils.parseArrays(jo, "list",LocusPoint.class);
			
			String startLocusId = null;
			String endLocusId = null;
			boolean bLastAbnormal = false;
			long totalDuration = 0;
			List<LocusItem> locusItems = new ArrayList<LocusActivity.LocusItem>();
			HashMap<String,LocusLine> locusLines = new HashMap<String,LocusLine>();
			List<DrawInfo> drawPoints = new ArrayList<DrawInfo>();
			
			LocusInfo li = JsonParseUtils.buildObject(LocusInfo.class, jo);
			evt.addReturnParam(li);
			
			TrackInfo ti = new TrackInfo();
			if(items.size() > 0){
				List<List<LocusPoint>> lines = new ArrayList<List<LocusPoint>>();
				List<LocusPoint> line = new ArrayList<LocusActivity.LocusPoint>();
				int index = 0;
				for(LocusPoint locus : items){
					// Normal points collect into the current line. The first one is the start and
					// its own row. Later a stop closes the line, added as a row or, after an
					// abnormal stretch, marked dashed, and starts a new line at the stop, so
					// consecutive lines share an endpoint.
					if(LocusActivity.isNormalLocus(locus)){
						line.add(locus);
						if(startLocusId == null){
							startLocusId = locus.getId();
							locusItems.add(locus);
							totalDuration += locus.duration;
						}else{
							if(locus.duration != 0){
								if(line.size() > 0){
									lines.add(line);
								}
								totalDuration += locus.duration;
								if(bLastAbnormal){
									setDashLine(ti, line);
								}else if(line.size() > 1){
									locusItems.add(new LocusLineItem(line));
								}
								locusItems.add(locus);
								
								line = new ArrayList<LocusActivity.LocusPoint>();
								line.add(locus);
							}else{
								// A zero-duration point only splits the line when it has business,
								// is last, or is followed by an abnormal point; it then becomes a
								// turn row. After an abnormal point it always splits and the
								// closed line is marked dashed.
								if(index > 0){
									LocusPoint prevLocus = items.get(index - 1);
									if(LocusActivity.isNormalLocus(prevLocus)){
										LocusPoint nextLocus = WUtils.getItem(index + 1, items);
										if(locus.business_list.size() > 0 || nextLocus == null ||
											LocusActivity.isNormalLocus(nextLocus) == false){
											lines.add(line);
											locusItems.add(new LocusLineItem(line));
											line = new ArrayList<LocusActivity.LocusPoint>();
											line.add(locus);
											
											locusItems.add(new LocusTurnItem(locus));
										}
									}else{
										setDashLine(ti, line);
										lines.add(line);
										line = new ArrayList<LocusActivity.LocusPoint>();
										line.add(locus);
										locusItems.add(new LocusTurnItem(locus));
									}
								}
							}
						}
						// Each normal point in turn overwrites the end id, or the current position
						// when the day is not ended, so the last normal point wins.
						if(li.today_is_end){
							endLocusId = locus.getId();
						}else{
							ti.taLocation = locus;
						}
						bLastAbnormal = false;
						
					}else{
						// An abnormal point clears the current position and adds to the missing
						// time: its own duration, or last_time minus time when the duration is 0.
						ti.taLocation = null;
						bLastAbnormal = true;
						if(locus.duration == 0){
							ti.totalMissDuration += locus.last_time - locus.time;
						}else{
							ti.totalMissDuration += locus.duration;
						}
						
						locusItems.add(locus);
					}
					++index;
				}
				
				// A trailing line with only its start point is dropped; a longer one gets geometry
				// and a final line row.
				if(line.size() > 1){
					lines.add(line);
				}
				
				List<DrawInfo> dis = addLocusLine(lines,locusLines,ti.locusDashLines);
				if(dis != null){
					drawPoints.addAll(dis);
				}
				if(line.size() > 1){
					locusItems.add(new LocusLineItem(line));
				}
			}
			
			ti.locusPoints = items;
			ti.drawInfos = drawPoints;
			ti.endLocusId = endLocusId;
			ti.startLocusId = startLocusId;
			ti.locusItems = locusItems;
			ti.locusLines = locusLines;
			ti.totalDuration = totalDuration;
			
			CountDownLatch cdl = evt.findParam(CountDownLatch.class);
			if(cdl != null){
				// The wait times out after 60 seconds; the result is delivered either way because
				// the return value of await is not checked.
				cdl.await(60, TimeUnit.SECONDS);
			}
			
			evt.addReturnParam(ti);
			evt.setSuccess(true);
		}
		
		public void setDashLine(TrackInfo ti,List<LocusPoint> line){
			// Keyed by the first point so setSelectLine and addLocusLine can find it with the
			// line's id.
			LocusPoint first = line.get(0);
			ti.locusDashLines.put(first.getId(), first.getId());
		}
		
		protected List<DrawInfo> addLocusLine(List<List<LocusPoint>> lines,
				HashMap<String,LocusLine> locusLines,HashMap<String,String> dashLines){
			// Concatenates all lines, dropping each line's last point because the next line starts
			// with it, then restores the final one. Lines [A,B,C] and [C,D] give A,B,C,D.
			List<XLatLng> points = new ArrayList<XLatLng>();
			XLatLng remove = null;
			for(List<LocusPoint> locuses : lines){
				for(LocusPoint l : locuses){
					points.add(l.getLatLng());
				}
				remove = points.remove(points.size() - 1);
			}
			if(remove != null){
				points.add(remove);
			}
			List<DrawInfo> list = null;
			if(points.size() > 1){
				list = new ArrayList<DrawInfo>();
				// The whole track is smoothed once. With one line it keeps every smoothed point;
				// with several, each line takes the slice from the previous offset up to the
				// smoothed point equal to its last point, and the next slice starts at that same
				// point. A line whose last point is not found gets no line entry or draw data.
				List<XLatLng> fixPoints = PointSmoother.smooth(points);
				int offset = 0;
				int size = fixPoints.size();
				if(lines.size() == 1){
					List<LocusPoint> locuses = lines.get(0);
					String id = locuses.get(0).getId();
					locusLines.put(id, new LocusLine(locuses, fixPoints));
					list.add(new DrawInfo(fixPoints,dashLines.containsKey(id)));
				}else{
					for(List<LocusPoint> locuses : lines){
						LocusPoint lastLocus = locuses.get(locuses.size() - 1);
						XLatLng ll;
						for(int i = offset;i < size;++i){
							ll = fixPoints.get(i);
							if(lastLocus.getLatLng().latitude == ll.latitude &&
									lastLocus.getLatLng().longitude == ll.longitude){
								LocusLine locusLine = new LocusLine(locuses,fixPoints.subList(offset, i + 1));
								String id = locuses.get(0).getId();
								locusLines.put(id,locusLine);
								list.add(new DrawInfo(locusLine.points, dashLines.containsKey(id)));
								offset = i;
								break;
							}
						}
					}
				}
			}
			return list;
		}
	}
	
	/**
	 * Top-level fields of the track reply. total is shown as received, and locstatus is read only
	 * when loc_status is 0.
	 */
	static class LocusInfo{
		String total;
		int loc_status;
		boolean today_is_end;
		String loc_err;
		int o_status;
		String loc_err_tip;
		String phone;
		int locstatus;
	}
	
	protected class LocusAdapter extends SetBaseAdapter<LocusItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled across all item types, so every sub view is reset to a default
			// before the type-specific code runs.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_adapter_listmode);
				holder = new ViewHolder(convertView);
				FinalActivity.initInjectedView(holder, convertView);
				holder.mViewLookPower.setOnClickListener(LocusActivity.this);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			LocusItem item = (LocusItem) getItem(position);
			boolean bSelect = isSelected(item);
			if(bSelect){
				holder.mViewSelect.setBackgroundColor(getResources().getColor(R.color.locus_listmode_select));
			}else{
				holder.mViewSelect.setBackgroundResource(R.drawable.locus_selector_listmode);
			}
			
			holder.mViewLineGreen.setVisibility(View.VISIBLE);
			holder.mTextViewMiddleTime.setText(null);
			holder.mViewSelectBottom.setVisibility(View.GONE);
			holder.mViewSelectTop.setVisibility(View.GONE);
			holder.mTextViewStayTime.setVisibility(View.GONE);
			holder.mViewInfo.setVisibility(View.VISIBLE);
			holder.mTextViewInfo.setVisibility(View.VISIBLE);
			holder.mViewBusinessInfo.setVisibility(View.GONE);
			holder.mViewBusinessIcon.setVisibility(View.GONE);
			holder.mViewLookPower.setVisibility(View.GONE);
			holder.mImageViewBusinessMore.setVisibility(View.GONE);
			holder.mTextViewBusinessMore.setVisibility(View.GONE);
			holder.mViewBusinessLocation.setVisibility(View.GONE);
			holder.mViewInfoBlank.setVisibility(View.GONE);
			
			setFrameLayoutParamsGravity(holder.mViewBusinessIcon, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			
			setLineViewMarginTop(holder.mViewLineGreen, false);
			setLineViewMarginBottom(holder.mViewLineGreen, false);
			setViewTopMargin(holder.mViewLineDash,0);
			setViewBottomMargin(holder.mViewLineDash, 0);
			SystemUtils.setTextColorResId(holder.mTextViewInfo, R.color.normal_black);
			convertView.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 50));
			
			LocusItem nextItem = WUtils.getItem(position + 1, mListObject);
			LocusItem prevItem = WUtils.getItem(position - 1, mListObject);
			// A selected line row draws a bar on the row above or below it, so the neighbouring
			// points show the selection too.
			if(nextItem != null && nextItem.isLine() && isSelected(nextItem)){
				holder.mViewSelectBottom.setVisibility(View.VISIBLE);
			}else if(prevItem != null && prevItem.isLine() && isSelected(prevItem)){
				holder.mViewSelectTop.setVisibility(View.VISIBLE);
			}
			if(item.isLine()){
				LocusLineItem line = (LocusLineItem)item;
				holder.mViewStay.setVisibility(View.GONE);
				holder.mViewLineDash.setVisibility(View.GONE);
				
				// Move time is from leaving the first point to reaching the last; only the final
				// row of the list shows the end time.
				long disTime = 0;
				List<LocusPoint> locuses = line.locuses;
				LocusPoint lastLocus = null;
				if(locuses.size() > 0){
					LocusPoint firstLocus = locuses.get(0);
					lastLocus = locuses.get(locuses.size() - 1);
					disTime = (lastLocus.time - firstLocus.last_time);
					holder.mTextViewInfo.setText(getMoveTime(disTime));
				}else{
					holder.mTextViewInfo.setText(getMoveTime(0));
				}
				
				setViewTopMargin(holder.mViewSelect, 0);
				setViewBottomMargin(holder.mViewSelect, 0);
				
				holder.mTextViewStartTime.setText(null);
				if(lastLocus != null && position == getCount() - 1){
					holder.mTextViewEndTime.setText(getStartEndTimeShow(lastLocus.last_time));
				}else{
					holder.mTextViewEndTime.setText(null);
				}
				
				setLineMinHeightByDuration(convertView, disTime);
			}else{
				setViewTopMargin(holder.mViewSelect, SystemUtils.dipToPixel(getApplication(), 8));
				setViewBottomMargin(holder.mViewSelect, SystemUtils.dipToPixel(getApplication(), 8));
				// A turn row with business shows the business block instead of the location text;
				// otherwise it shows the location in gray.
				if(item instanceof LocusTurnItem){
					if(bSelect == false){
						holder.mViewSelect.setBackgroundColor(0);
					}
					LocusPoint l = item.getLocusPoint();
					if(l.business_list.size() > 0){
						holder.mViewStay.setVisibility(View.VISIBLE);
						holder.mTextViewStay.setText(null);
						holder.mViewInfo.setVisibility(View.GONE);
						
						setFrameLayoutParamsGravity(holder.mViewBusinessIcon, Gravity.CENTER);
						
						setBusniessInfo(holder, l, true);
						if(TextUtils.isEmpty(l.location) == false){
							holder.mViewBusinessLocation.setVisibility(View.VISIBLE);
							holder.mTextViewBusinessLocation.setText(l.location);
						}
					}else{
						holder.mViewStay.setVisibility(View.GONE);
						SystemUtils.setTextColorResId(holder.mTextViewInfo, R.color.gray);
						setInfo(holder.mTextViewInfo, l);
					}
					holder.mViewLineDash.setVisibility(View.VISIBLE);
					holder.mTextViewStartTime.setText(null);
					holder.mTextViewEndTime.setText(null);
					convertView.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 60));
					holder.mTextViewMiddleTime.setText(getStartEndTimeShow(l.time));
					
					boolean bHasLastSpace = false;
					// The row is measured at full screen width and open height so its height is
					// known before layout. Where a neighbour is abnormal, the green line is cut
					// off at half that height, and the dash view's height follows.
					convertView.measure(MeasureSpec.makeMeasureSpec(XApplication.getScreenWidth(),
							MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
					if(checkPrevItemIsNormal(position) == false){
						setViewTopMargin(holder.mViewLineGreen, convertView.getMeasuredHeight() / 2);
					}
					if(checkNextItemIsNormal(position) == false){
						setViewBottomMargin(holder.mViewLineGreen, convertView.getMeasuredHeight() / 2);
						bHasLastSpace = true;
					}
					int fixHeight = holder.mViewLineDash.getFixHeight(convertView.getMeasuredHeight(), bHasLastSpace);
					convertView.setMinimumHeight(fixHeight);
				}else{
					LocusPoint l = (LocusPoint)item;
					if(checkPrevItemIsNormal(position) == false){
						setLineViewMarginTop(holder.mViewLineGreen, true);
					}
					if(checkNextItemIsNormal(position) == false){
						setLineViewMarginBottom(holder.mViewLineGreen, true);
					}
					boolean bNormalStatus = isNormalLocus(l);
					if(bNormalStatus){
						if(position == 0){
							setLineViewMarginTop(holder.mViewLineGreen, true);
						}
						if(position == getCount() - 1){
							setLineViewMarginBottom(holder.mViewLineGreen, true);
						}
					}else if(bSelect == false){
						holder.mViewSelect.setBackgroundColor(0);
					}
					
					// The start and end rows show the start or end label, the arrival time and,
					// for a stop, the leave time, stay length and a height that grows with the
					// stay.
					if(l.getId().equals(mStartLocusId)){
						holder.mViewStay.setVisibility(View.VISIBLE);
						holder.mViewLineDash.setVisibility(View.GONE);
						holder.mTextViewStay.setText(getString(R.string.locus_qi));
						if(l.duration == 0){
							holder.mTextViewStartTime.setText(getStartEndTimeShow(l.time));
							holder.mTextViewEndTime.setText(null);
						}else{
							holder.mTextViewStartTime.setText(getStartEndTimeShow(l.time));
							holder.mTextViewEndTime.setText(getStartEndTimeShow(l.last_time));
							setStayMinHeightByDuration(convertView, l.duration);
							setStayTime(holder.mTextViewStayTime, l);
							SystemUtils.setTextColorResId(holder.mTextViewInfo, R.color.gray);
						}
						setBusniessInfo(holder, l);
						setInfo(holder.mTextViewInfo, l);
					}else if(l.getId().equals(mEndLocusId)){
						holder.mViewStay.setVisibility(View.VISIBLE);
						holder.mViewLineDash.setVisibility(View.GONE);
						holder.mTextViewStay.setText(getString(R.string.locus_zhong));
						if(l.duration == 0){
							holder.mTextViewStartTime.setText(getStartEndTimeShow(l.time));
							holder.mTextViewEndTime.setText(null);
						}else{
							holder.mTextViewStartTime.setText(getStartEndTimeShow(l.time));
							holder.mTextViewEndTime.setText(getStartEndTimeShow(l.last_time));
							setStayMinHeightByDuration(convertView, l.duration);
							setStayTime(holder.mTextViewStayTime, l);
							SystemUtils.setTextColorResId(holder.mTextViewInfo, R.color.gray);
						}
						setBusniessInfo(holder, l);
						setInfo(holder.mTextViewInfo, l);
					}else if(bNormalStatus){
						holder.mViewLineDash.setVisibility(View.GONE);
						holder.mViewStay.setVisibility(View.VISIBLE);
						
						setStayMinHeightByDuration(convertView, l.duration);
						holder.mTextViewStay.setText(getString(R.string.locus_stay));
						if(l.duration > 0){
							setStayTime(holder.mTextViewStayTime, l);
							SystemUtils.setTextColorResId(holder.mTextViewInfo, R.color.gray);
						}
						setBusniessInfo(holder, l);
						setInfo(holder.mTextViewInfo, l);
						
						holder.mTextViewStartTime.setText(DateFormatUtils.format(l.time, DateFormatUtils.getHm()));
						holder.mTextViewEndTime.setText(DateFormatUtils.format(l.last_time, DateFormatUtils.getHm()));
					}else{
						// Abnormal rows drop the green line and show the dashed one. Times appear
						// only on the first and last rows, each with a 60dp minimum height.
						holder.mViewStay.setVisibility(View.GONE);
						holder.mViewLineGreen.setVisibility(View.GONE);
						holder.mViewLineDash.setVisibility(View.VISIBLE);
						holder.mTextViewStartTime.setText(null);
						holder.mTextViewEndTime.setText(null);
						if(position == 0){
							holder.mTextViewStartTime.setText(getStartEndTimeShow(l.time));
							convertView.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 60));
						}
						if(position == getCount() - 1){
							holder.mTextViewEndTime.setText(getStartEndTimeShow(l.last_time));
							convertView.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 60));
						}

						SystemUtils.setTextColorResId(holder.mTextViewInfo, R.color.red);
						// Type 5 rows show the fake-location icon and text in red with the time in
						// the middle. Other abnormal rows show the error and gap length in orange,
						// plus the power button when the server asks for it.
						if(l.location_type == 5){
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							ssb.append("*");
							ssb.setSpan(new ImageSpan(getApplication(),R.drawable.track_timeline_false), 
									0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.append(getString(R.string.sham_location));
							ssb.append(":");
							ssb.append(l.location);
							holder.mTextViewInfo.setText(ssb);
							
							holder.mTextViewMiddleTime.setText(getStartEndTimeShow(l.time));
							holder.mTextViewStartTime.setText(null);
							holder.mTextViewEndTime.setText(null);
						}else{
							SystemUtils.setTextColorResId(holder.mTextViewInfo, R.color.orange);
							setLineMinHeightByDuration(convertView, l.duration);
							SpannableStringBuilder ssb = new SpannableStringBuilder().append(l.error_msg)
									.append(getStayTime(l.duration, false, true));
							if(l.is_show_power){
								holder.mViewLookPower.setVisibility(View.VISIBLE);
							}
							holder.mTextViewInfo.setText(ssb);
							// The leave time is only shown when the next row is an abnormal point
							// that is not type 5; turn rows are not LocusPoint and do not count.
							if(nextItem != null && nextItem instanceof LocusPoint){
								LocusPoint nextLocus = (LocusPoint) nextItem;
								if(nextLocus.status != 1 && nextLocus.location_type != 5){
									holder.mTextViewEndTime.setText(getStartEndTimeShow(l.last_time));
								}
							}
						}
					}
				}
			}
			return convertView;
		}
		
		protected String getStartEndTimeShow(long time){
			return DateFormatUtils.format(time, DateFormatUtils.getHm());
		}
		
		public void setStayTime(TextView tv,LocusPoint item){
			tv.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer(getString(R.string.stay))
				.append(getStayTime(item, false, true));
			tv.setText(sb);
		}
		
		public void setBusniessInfo(ViewHolder holder,LocusPoint item){
			setBusniessInfo(holder, item, false);
		}
		
		public void setBusniessInfo(ViewHolder holder,LocusPoint item,boolean bTurnItem){
			// With records, the row shows the first one's time and name, a plugin or default list
			// icon, and a "see all" hint when there are several; turn rows skip the blank spacer.
			int size = item.business_list.size();
			if(size > 0){
				holder.mViewBusinessIcon.setVisibility(View.VISIBLE);
				holder.mViewSelect.setBackgroundResource(R.drawable.locus_selector_list_business);
				
				BusinessInfo bi = item.business_list.get(0);
				LocusBusinessUIPlugin p = getBusinessUIPlugin(bi.fun_id);
				int icon = p.getListModeIcon(bi);
				if(icon == 0){
					icon = R.drawable.track_timeline_visit;
				}
				holder.mImageViewBusiness.setImageResource(icon);
				holder.mViewBusinessInfo.setVisibility(View.VISIBLE);
				holder.mTextViewBusiness.setText(new StringBuilder(String.valueOf(
						DateFormatUtils.format(bi.time, DateFormatUtils.getHm())))
					.append(" ").append(bi.name).toString());
				if(bTurnItem == false){
					holder.mViewInfoBlank.setVisibility(View.VISIBLE);
				}
				
				if(size > 1){
					holder.mImageViewBusinessMore.setVisibility(View.VISIBLE);
					holder.mTextViewBusinessMore.setVisibility(View.VISIBLE);
					holder.mTextViewBusinessMore.setText(getString(R.string.locus_look_all_business,size));
				}
				
				setFrameLayoutParamsGravity(holder.mTextViewStay,Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			}else{
				setFrameLayoutParamsGravity(holder.mTextViewStay,Gravity.CENTER);
			}
		}
		
		public void setFrameLayoutParamsGravity(View v,int gravity){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
			// Layout params are only reapplied when the gravity actually changes.
			if(lp.gravity != gravity){
				lp.gravity = gravity;
				v.setLayoutParams(lp);
			}
		}
		
		public void setInfo(TextView tv,LocusPoint item){
			tv.setText(getLocationDesc(item.location, item.acc));
		}
		
		protected boolean checkNextItemIsNormal(int position){
			LocusItem nextItem = position < getCount() - 1 ? 
					(LocusItem) getItem(position + 1) : null;
			// A missing neighbour or a line row counts as normal, so only abnormal points break
			// the green line.
			return nextItem == null || nextItem.isLine() || isNormalLocus(nextItem);
		}
		
		protected boolean checkPrevItemIsNormal(int position){
			LocusItem prevItem = position > 0 ? 
					(LocusItem) getItem(position - 1) : null;
			return prevItem == null || prevItem.isLine() || isNormalLocus(prevItem);
		}
		
		protected void setStayMinHeightByDuration(View v,long duration){
			// More than an hour gives 180dp, more than 30 minutes 145dp, more than 10 minutes
			// 110dp, otherwise 75dp; 2000 seconds gives 145dp.
			if(duration > 3600){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 180));
			}else if(duration > 1800){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 145));
			}else if(duration > 600){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 110));
			}else{
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 75));
			}
		}
		
		protected void setLineMinHeightByDuration(View v,long duration){
			// Same steps with shorter heights; 600 seconds or less leaves the 50dp minimum set
			// earlier in getView.
			if(duration > 3600){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 155));
			}else if(duration > 1800){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 120));
			}else if(duration > 600){
				v.setMinimumHeight(SystemUtils.dipToPixel(getApplication(), 85));
			}
		}
		
		/**
		 * Margin of 6dp when bSet, otherwise 0; getView calls this for every row, so recycled rows
		 * lose old margins.
		 */
		protected void setLineViewMarginTop(View v,boolean bSet){
			int dipToPixel = SystemUtils.dipToPixel(v.getContext(), 6);
			MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
			lp.topMargin = bSet ? dipToPixel : 0;
			v.setLayoutParams(lp);
		}
		
		protected void setLineViewMarginBottom(View v,boolean bSet){
			int dipToPixel = SystemUtils.dipToPixel(v.getContext(), 6);
			MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
			lp.bottomMargin = bSet ? dipToPixel : 0;
			v.setLayoutParams(lp);
		}
		
		protected void setViewTopMargin(View v,int margin){
			MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
			lp.topMargin = margin;
			v.setLayoutParams(lp);
		}
		
		protected void setViewBottomMargin(View v,int margin){
			MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
			lp.bottomMargin = margin;
			v.setLayoutParams(lp);
		}

		private String getMoveTime(long duration){
			return new StringBuilder(getString(R.string.move))
				.append(" ")
				.append(getStayTime(duration, false, true))
				.toString();
		}
	}
	
	private static class ViewHolder extends SimpleViewHolder{
		
		View mViewSelect;
		View mViewSelectTop;
		View mViewSelectBottom;
		TextView mTextViewStartTime;
		TextView mTextViewEndTime;
		TextView mTextViewMiddleTime;
		View mViewStay;
		TextView mTextViewStay;
		View mViewBusinessIcon;
		ImageView mImageViewBusiness;
		View mImageViewBusinessMore;
		TextView mTextViewStayTime;
		View mViewInfo;
		TextView mTextViewInfo;
		View mViewLookPower;
		View mViewInfoBlank;
		View mViewBusinessInfo;
		TextView mTextViewBusiness;
		TextView mTextViewBusinessMore;
		View mViewBusinessLocation;
		TextView mTextViewBusinessLocation;
		View mViewLineGreen;
		DashLineView mViewLineDash;
		
		public ViewHolder(View v) {
			super(v);
			mViewSelect = findView(R.id.viewSelect);
			mViewSelectTop = findView(R.id.viewSelectTop);
			mViewSelectBottom = findView(R.id.viewSelectBottom);
			mTextViewStartTime = (TextView) findView(R.id.tvTimeStart);
			mTextViewEndTime = (TextView) findView(R.id.tvTimeEnd);
			mTextViewMiddleTime = (TextView) findView(R.id.tvTimeMiddle);
			mViewStay = findView(R.id.viewStay);
			mTextViewStay = (TextView) findView(R.id.tvStay);
			mViewBusinessIcon = findView(R.id.viewBusinessIcon);
			mImageViewBusiness = (ImageView) findView(R.id.ivBusiness);
			mImageViewBusinessMore = findView(R.id.ivBusinessMore);
			mTextViewStayTime = (TextView) findView(R.id.tvStayTime);
			mViewInfo = findView(R.id.viewInfo);
			mTextViewInfo = (TextView) findView(R.id.tvInfo);
			mViewLookPower = findView(R.id.viewLookPower);
			mViewInfoBlank = findView(R.id.viewInfoBlank);
			mViewBusinessInfo = findView(R.id.viewBusinessInfo);
			mTextViewBusiness = (TextView) findView(R.id.tvBusiness);
			mTextViewBusinessMore = (TextView) findView(R.id.tvBusinessMore);
			mViewBusinessLocation = findView(R.id.viewBusinessLocation);
			mTextViewBusinessLocation = (TextView) findView(R.id.tvBusinessLocation);
			mViewLineGreen = findView(R.id.viewLineGreen);
			mViewLineDash = (DashLineView) findView(R.id.viewLineDash);
		}
	}
	
	static class BusinessData implements VCardProvider.NameProtocol{
		
		String key;
		String val;

		@Override
		public void setName(String name) {
			key = name;
		}

		@Override
		public String getName() {
			return key;
		}
	}
	
	private static class BusinessDataAdapter extends SetBaseAdapter<BusinessData>{

		/**
		 * -1 means the width must be measured again; replaceAll sets it, and the first getView
		 * measures the widest key of all items with the name text's paint and applies it as
		 * minimum width so the values line up in one column.
		 */
		float mMaxWidth;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_map_business_adapter);
			}
			if(mMaxWidth == -1){
				View v = SystemUtils.inflate(XApplication.getApplication(), R.layout.locus_map_business_adapter);
				TextView tv = (TextView) v.findViewById(R.id.tvName);
				mMaxWidth = WUtils.calculateMaxWidth(getAllItem(), tv.getPaint());
			}
			BusinessData item = (BusinessData) getItem(position);
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			TextView tvName = (TextView) holder.findView(R.id.tvName);
			tvName.setMinimumWidth((int)mMaxWidth);
			tvName.setText(item.key);
			holder.setText(R.id.tvInfo, item.val);
			return convertView;
		}
		
		@Override
		public <T extends BusinessData> void replaceAll(Collection<T> col) {
			mMaxWidth = -1;
			super.replaceAll(col);
		}
	}
	
    private class BusinessDataGroupAdapter extends DataGroupAdapter<BusinessData, BusinessDataGroup>{

    	boolean mSingleMode;
    	
    	public BusinessDataGroupAdapter(boolean bSingleMode){
    		mSingleMode = bSingleMode;
    	}
    	
		@Override
		public View getGroupHeadView(BusinessDataGroup group, int position,
				View convertView, ViewGroup parent) {
			if(convertView == null){
				LinearLayout ll = new LinearLayout(parent.getContext());
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setMinimumHeight(WUtils.dipToPixel(30));
				ll.setGravity(Gravity.CENTER_VERTICAL);
				
				ImageView iv = new ImageView(parent.getContext());
				iv.setId(R.id.ivIcon);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WUtils.dipToPixel(21),WUtils.dipToPixel(21));
				lp.rightMargin = WUtils.dipToPixel(2);
				ll.addView(iv, lp);
				
				TextView tv = new TextView(parent.getContext());
				tv.setId(R.id.tvTitle);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				SystemUtils.setTextColorResId(tv, R.color.normal_black);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ll.addView(tv,lp1);
				
				convertView = ll;
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.ivIcon);
			TextView tv = (TextView) convertView.findViewById(R.id.tvTitle);
			// Single mode hides the group icon. Function id "0" uses a fixed icon; other ids take
			// the plugin's icon, falling back to FunUtils when it returns 0.
			if(mSingleMode){
				iv.setVisibility(View.GONE);
			}else{
				iv.setVisibility(View.VISIBLE);
				
				String funId = group.fun_id;
				int resId;
				if("0".equals(funId)){
					resId = R.drawable.main_icon_change;
				}else{
					LocusBusinessUIPlugin up = getBusinessUIPlugin(funId);
					resId = up.getGroupDataIcon(group);
					if(resId == 0){
						resId = FunUtils.getIcon(funId);
					}
				}
				iv.setImageResource(resId);
			}
			tv.setText(group.title);
			return convertView;
		}
    }
}
