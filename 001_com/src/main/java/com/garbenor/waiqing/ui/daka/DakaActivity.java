/*
 * Drives an attendance punch screen: it loads the day's shift settings, lets the user pick a
 * shift, draws the shift's allowed sites and the user's position on a map, and submits a punch
 * with photos from a dialog. Server calls run through four event runners registered in onCreate,
 * and each result comes back to onEventRunEnd. The settings result reaches onGetDakaInfoSuccessed,
 * which shows either the shift picker (showAllDakaType) or the current shift's punch buttons
 * (updateCurrentDakaUI). Each punch button's tag holds the Duty to punch; work and off-work
 * punches are first checked by the server, and only an approved check or a leave punch opens the
 * dialog in requestDaka. The activity is its own Runnable and re-runs updateTime every 500 ms to
 * refresh the clock and the dialog's status. Pressing OK sends the fill values, with the type and
 * shift id added in onBuildHttpValues, and a successful punch reloads the settings.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XUIProvider;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XBitmapDescriptorFactory;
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
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.SubmitButtonActivityPlugin;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.daka.modle.DakaClockin;
import com.garbenor.waiqing.ui.daka.modle.DakaType;
import com.garbenor.waiqing.ui.daka.modle.Site;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * Implements OnClickListener for the punch and dialog buttons, Runnable for the clock tick, and
 * OnDismissListener so that mDialog is cleared when its dialog closes.
 */
public class DakaActivity extends FillActivity implements View.OnClickListener,Runnable,DialogInterface.OnDismissListener{
	
	public static final String CLOCKIN_TYPE_TWO_TIMES = "1";
	public static final String CLOCKIN_TYPE_FOUR_TIMES = "2";
	
	public final static int DakaType_Work = 1;
	public final static int DakaType_OffWork = 2;
	public final static int DakaType_OffWorkMorning = 3;
	public final static int DakaType_WorkNoon = 4;
	
	@ViewInject(idString="tvTime")
	TextView mTextViewTime;
	@ViewInject(idString="tvAddress")
	TextView mTextViewAddress;
	@ViewInject(idString="tvWork")
	TextView mTextViewWork;
	@ViewInject(idString="tvOffWork")
	TextView mTextViewOffWork;
	@ViewInject(idString="tvOffWorkMorning")
	TextView mTextViewOffWorkMorning;
	@ViewInject(idString="tvOffWorkNoon")
	TextView mTextViewOffWorkNoon;
	@ViewInject(idString="tvWorkMorning")
	TextView mTextViewWorkMorning;
	@ViewInject(idString="tvWorkNoon")
	TextView mTextViewWorkNoon;
	@ViewInject(idString="pbRefresh")
	View mProgressPrefresh;
	@ViewInject(idString="ivRefresh")
	View mViewRefresh;
	@ViewInject(idString="btnWork")
	View mBtnWork;
	@ViewInject(idString="btnOffWork")
	View mBtnOffWork;
	@ViewInject(idString="btnWorkMorning")
	View mBtnWorkMorning;
	@ViewInject(idString="btnWorkNoon")
	View mBtnWorkNoon;
	@ViewInject(idString="btnOffworkMorning")
	View mBtnOffworkMorning;
	@ViewInject(idString="btnOffWorkNoon")
	View mBtnOffWorkNoon;
	@ViewInject(idString="viewWrap")
	View mViewWrap;
	@ViewInject(idString="viewBlank")
	View mViewBlank;
	
	@ViewInject(idString="selectdaka")
	LinearLayout selectdaka;
	@ViewInject(idString="selectType")
	HorizontalScrollView selectType;
	
	/**
	 * The punch dialog now shown, or null. onDismiss clears it, and several methods update the
	 * dialog's views or save state only while it is non-null.
	 */
	private Dialog mDialog;
	/**
	 * The last settings response. It stays null until the first clockinparam call succeeds, and
	 * the status checks read its clockin record and its late and early limits.
	 */
	private DakaInfo mDakaInfo;
	/**
	 * The Duty being punched in the dialog. Its type is "1" for work, "2" for off-work, "3" for
	 * leave today or "4" for leave yesterday, and it selects the photo list, the watermark and the
	 * status rules.
	 */
	private Duty mDaka;
	private ListView mDialogListView;
	/**
	 * The shift whose buttons are shown. showAllDakaType resets it to null,
	 * updateCurrentDakaButtonUI sets it, and its id is sent as classes_id.
	 */
	private DakaType mDakaType; 
	private XMap mMap;
	/**
	 * The dot and accuracy circle for the user's position. addMyMarker creates them on first use
	 * and moves them afterwards.
	 */
	private XMarker mMyMarker;
	private XCircle mMyCircle;
    /**
     * False until the first successful fix, so only that fix forces zoom 18 and later fixes keep
     * the user's zoom.
     */
    private boolean mHasSetZoom;
    /**
     * Set by updateStatusUI when the punch would be late, early, out of range or off-schedule.
     * After a successful punch it is checked to offer filling in an explanation.
     */
    private boolean mNeedFillExplain;
	private DakaToast toast;
	
	/**
	 * Id of the photo fill item built in onCreateAdapter, which requestDaka and the submit handler
	 * look up again.
	 */
	private String mPicItemId = "pics";
	
	/**
	 * Punch markers of the current fixed shift, followed by the site circles and the site pins.
	 * Each list is emptied right after its map objects are destroyed, so they can be drawn again.
	 */
	private List<XMarker> mMarkers = new ArrayList<XMarker>();
	private List<XCircle> mSiteCircles = new ArrayList<XCircle>();
	private List<XMarker> mSiteMarkers = new ArrayList<XMarker>();
	/**
	 * Photos kept separately for each punch type, so switching between the work, off-work and two
	 * leave punches brings back each punch's own photos in the dialog. They are saved along with
	 * the dialog state.
	 */
	private ArrayList<String> mWorkPics = new ArrayList<String>();
	private ArrayList<String> mOffWorkPics = new ArrayList<String>();
	private ArrayList<String> mtodayXiujiaPics = new ArrayList<String>();
	private ArrayList<String> myesterdayXiujiaPics = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsXProgressFocusable(true);
		// Binds the @ViewInject fields before any of them are used below.
		FinalActivity.initInjectedView(this);
		
		// The fill form's own submit button is hidden; a submission starts from the dialog's OK
		// button instead.
		SubmitButtonActivityPlugin.hideButton(this);
		
		addTextButtonInTitleRight(R.string.check_work_record_simple);
		mBtnWork.setOnClickListener(this);
		mBtnOffWork.setOnClickListener(this);
		
		mBtnWorkMorning.setOnClickListener(this);
		mBtnWorkNoon.setOnClickListener(this);
		mBtnOffworkMorning.setOnClickListener(this);
		mBtnOffWorkNoon.setOnClickListener(this);
		
		mViewRefresh.setOnClickListener(this);
		// Both punch buttons stay disabled until onGetDakaInfoSuccessed enables them with fresh
		// settings.
		mBtnWork.setEnabled(false);
		mBtnOffWork.setEnabled(false);
		
		// Binds each event code to its runner; every result returns through onEventRunEnd.
		mEventManager.registerEventRunner("/attendance/attendance/clockinparam", new GetRunner());
		mEventManager.registerEventRunner(WQEventCode.HTTP_Daka, new DakaRunner());
		mEventManager.registerEventRunner("/attendance/attendance/presencepoint", 
				new GetPresencePoint());
		mEventManager.registerEventRunner("/attendance/attendance/check", new DakaCheck());
		
		WUtils.checkGPS(this);
		
		if(mMap == null){
			mMap = new XMap(this, R.id.map);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setRotateGesturesEnabled(false);
			mMap.getUiSettings().setTiltGesturesEnabled(false);
		}
		// Starts a location request; the fix arrives in onGetLocationed.
		requestGetLocation();
		
		// State is saved only while the dialog was open (see onSaveInstanceState), so a non-null
		// saved state means the dialog should come back.
		if(savedInstanceState != null){
			mDakaInfo = (DakaInfo) savedInstanceState.getSerializable("data");
			if(mDakaInfo != null){
				mDaka= (Duty) savedInstanceState.getSerializable("daka_type");
				mWorkPics = savedInstanceState.getStringArrayList("work_pics");
				mOffWorkPics = savedInstanceState.getStringArrayList("offwork_pics");
				mtodayXiujiaPics = savedInstanceState.getStringArrayList("work_noon_pics");
				myesterdayXiujiaPics = savedInstanceState.getStringArrayList("offwork_morning_pics");
			}
		}
		// On a fresh start, begins the clock tick and loads the day's settings.
		if(mDakaInfo == null){
			updateTime(mDaka);
			pushEvent("/attendance/attendance/clockinparam");
		}else{
			// Rebuilds the screen from the saved settings. For a saved work or off-work punch it
			// then presses that button again, so the server check and the dialog run again with
			// the restored photos.
			onGetDakaInfoSuccessed(mDakaInfo);
			if(mDaka.type.equals("1")){
				findViewById(R.id.btnWork).setTag(mDaka);
				onClick(findViewById(R.id.btnWork));
			}else if(mDaka.type.equals("2")){
				findViewById(R.id.btnOffWork).setTag(mDaka);
				onClick(findViewById(R.id.btnOffWork));
			}
		}
		
		toast = new DakaToast();
	}
	
	@Override
	public boolean useSameToken() {
		return false;
	}
	/**
	 * Shows the shift picker. It clears every punch and site object from the map, hides both
	 * button rows and fills selectdaka with one round button per DakaType. mDakaType becomes null,
	 * so no shift is selected until a button is tapped. A null or empty list leaves the picker
	 * empty.
	 */
	public void showAllDakaType(List<DakaType> datas) {
		mDakaType = null;
		for(XMarker m : mMarkers){
			m.destroy();
		}
		mMarkers.clear();
		for(XCircle c : mSiteCircles){
			c.remove();
		}
		mSiteCircles.clear();
		for(XMarker m : mSiteMarkers){
			m.destroy();
		}
		mSiteMarkers.clear();
		
		selectType.setVisibility(View.VISIBLE);
		findViewById(R.id.btnsTwo).setVisibility(View.GONE);
		findViewById(R.id.btnsFour).setVisibility(View.GONE);
		selectdaka.removeAllViews();
		if (datas == null || datas.size() == 0) {
			return;
		} else {

			// A FrameLayout with the round background is measured first, and its natural width
			// becomes the button size. The same view is then reused as the first button.
			int tvpanding = SystemUtils.dipToPixel(this, 10);
			FrameLayout v = new FrameLayout(this);
			v.setBackgroundResource(R.drawable.check_btn_round);
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int size = v.getMeasuredWidth();

			// Spreads the buttons evenly with n+1 gaps, with a floor of 15dp. Example: on a 1080px
			// screen with 200px buttons and 3 types, (1080 - 600) / 4 gives a 120px gap.
			int panding = 0;
			int difval = WQApplication.getScreenWidth() - datas.size() * size;
			if (difval > 0) {
				panding = difval / (datas.size() + 1);
			}
			if (panding < SystemUtils.dipToPixel(this, 15)) {
				panding = SystemUtils.dipToPixel(this, 15);
			}

			// v is null after the first pass, so each later type gets its own new button.
			for (DakaType dakaType : datas) {
				if (v == null) {
					v = new FrameLayout(this);
					v.setBackgroundResource(R.drawable.check_btn_round);
				}
				selectdaka.addView(v, createLayoutParams(panding, size));
				TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				if ("1".equals(dakaType.type)) { // 固定班次
					tv.setTextColor(0xFF539724);
					tv.setText(dakaType.getName());
				} else { // 排版班次
					// For a scheduled shift, once today has a clock-in record, every scheduled
					// button is grayed out and disabled. The recorded shift's own button reads as
					// on leave, or as on leave yesterday when its first punch has type "4".
					if (mDakaInfo.clockin != null) {
						if (dakaType.getId().equals(
								mDakaInfo.clockin.curentdatatype.getId())) {
							if (mDakaInfo.clockin.detail != null
									&& mDakaInfo.clockin.detail.size() > 0
									&& "4".equals(mDakaInfo.clockin.detail
											.get(0).type)) {
								tv.setText(R.string.daka_xiujia_yesterday);
							} else {
								tv.setText(R.string.daka_xiujiaing);
							}
						} else {
							tv.setText(dakaType.getName());
						}
						tv.setTextColor(0xFFA0A0A0);
						v.setEnabled(false);
					} else {
						tv.setTextColor(0xFF2F4C7A);
						tv.setText(dakaType.getName());
					}
				}
				// Longer labels get a smaller font so they fit the round button: 14sp for 4 or
				// more characters, 15sp for 3, and 16sp otherwise.
				if (tv.getText().toString().length() >= 4) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else if (tv.getText().toString().length() == 3) {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else {
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				p.setMargins(tvpanding, tvpanding, tvpanding,
						(int) (tvpanding * 1.2));
				p.gravity = Gravity.CENTER;
				v.addView(tv, p);
				// The tag carries the DakaType to the click handler, which hides the picker and
				// shows that shift.
				v.setTag(dakaType);
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DakaType clicked = (DakaType) v.getTag();
						selectType.setVisibility(View.GONE);
						updateCurrentDakaUI(clicked);
					}
				});
				v = null;
			}
			// Moves or creates the user's dot when a fix is known.
			if (getCurrentLocation() != null) {
				addMyMarker(getCurrentLocation());
			}
		}
	}
	
	/**
	 * Builds the layout params for one picker button. Only the left margin is set, so each button
	 * is preceded by one gap.
	 */
	private LinearLayout.LayoutParams createLayoutParams(int leftPanding,int size){
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
		p.setMargins(leftPanding, 0, 0, 0);
		return p;
	}
	@Override
	protected void onDestroy() {
		// Closes any open dialog and then stops the 500 ms clock tick posted by updateTime.
		dismissDialog();
		super.onDestroy();
		removeCallbacks(this);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = FunUtils.getFunName(this);
		ba.mActivityLayoutId = R.layout.daka_activity;
	}

	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return XUIProvider.getInstance().createPullToRefreshPlugin();
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Builds the photo form section, with up to 4 photos, into mSectionAdapter, which
		// requestDaka later attaches to the dialog's list. The screen's own list gets only the
		// single info view of DakaInfoAdapter.
		mSectionAdapter = new SectionAdapter();
		
		InfoItemAdapter adapter = new InfoItemAdapter();
		
		new PhotoFieldsItem(mPicItemId)
		.setUIParam(new UIParam()
				.setPhotoTextPadding(SystemUtils.dipToPixel(this, 10), SystemUtils.dipToPixel(this, 12), 0, 0)
				.setMaxCount(4)
				.setPhotoAdapterCreator(new DakaPhotoAdapterCreator())
			)
		.setName(getString(R.string.photo))
		.buildFillItem(this, adapter);
		mSectionAdapter.addSection(adapter);
		return new DakaInfoAdapter(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {//切到后台
		super.onSaveInstanceState(outState);
		// Punch state is saved only while the dialog is open. Otherwise "data" is removed, so a
		// restore loads the settings from the server again.
		if(mDialog != null){
			outState.putSerializable("data", mDakaInfo);
			outState.putSerializable("daka_type", mDaka);
			outState.putStringArrayList("work_pics", mWorkPics);
			outState.putStringArrayList("offwork_pics", mOffWorkPics);
			outState.putStringArrayList("work_noon_pics", mtodayXiujiaPics);
			outState.putStringArrayList("offwork_morning_pics", myesterdayXiujiaPics);
		}else{
			outState.remove("data");
		}
	}

	@Override
	public void onPullDownToRefresh() {
		pushEvent("/attendance/attendance/clockinparam");
		// The refresh spinner closes on the next loop pass without waiting for the reply; the
		// reply itself updates the screen through onEventRunEnd.
		post(new Runnable() {
			
			@Override
			public void run() {
				completeRefresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Routes every click: the punch buttons, the dialog's OK and close buttons, and both
		// location-refresh icons, which share the ivRefresh id.
		int id = v.getId();
		if(isDakaBtn(id)){
			// The button's tag is the Duty set by updateCurrentDakaButtonUI, or by onCreate when
			// state is restored.
			Duty daka = (Duty) findViewById(id).getTag();
			
			// Leave punches open the dialog at once. Work and off-work punches need a location and
			// a server check first; the button id travels as the event param so that a passed
			// check opens the dialog for the same button.
			if (daka.type.equals("3") || daka.type.equals("4")) {
				mWorkPics.clear();
				requestDaka(id);// 打班次
			} else {

				XLocation location = getCurrentLocation();
				if (location == null) {
					mToastManager.show(R.string.daka_no_location);
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", daka.type);
					map.put("lng", location.getLongitude() + "");
					map.put("lat", location.getLatitude() + "");
					map.put("classes_id", mDakaType.getId());

					pushEvent(
							"/attendance/attendance/check",
							map, id);
				}
			}
		}else
		if(v.getId() == R.id.btnOK){
			dismissDialog();
			//上传
			requestSubmit();
		}else if(id == R.id.ivRefresh){
			// Ignored while a location request is already showing its spinner, so repeated taps
			// don't start more requests.
			if(mProgressPrefresh.getVisibility() != View.VISIBLE){
				mProgressPrefresh.setVisibility(View.VISIBLE);
				mTextViewAddress.setVisibility(View.INVISIBLE);
				if(mDialog != null){
					mDialog.findViewById(R.id.pbRefresh).setVisibility(View.VISIBLE);
					mDialog.findViewById(R.id.tvAddress).setVisibility(View.INVISIBLE);
				}
				requestGetLocation();
			}
		}else if(id == R.id.ivClose){
			dismissDialog();
		}
	}
	
	private boolean isDakaBtn(int id){
		return id == R.id.btnWork
				|| id == R.id.btnOffWork
				|| id == R.id.btnWorkMorning
				|| id == R.id.btnWorkNoon
				|| id == R.id.btnOffworkMorning
				|| id == R.id.btnOffWorkNoon;
	}
	
	/**
	 * Opens the punch dialog for the button with this id and replaces any dialog already open. It
	 * does nothing without settings, or when checkCurrentLocationIsMock returns true.
	 */
	private void requestDaka(int id){
		if(mDakaInfo == null || checkCurrentLocationIsMock()){
			return;
		}
		if(mDialogListView != null){
			mDialogListView.setAdapter(null);
			mDialogListView = null;
		}
		// The old dialog's dismiss listener is removed before cancel, so its onDismiss can't null
		// mDialog after mDialog points at the new dialog.
		if(mDialog != null){
			mDialog.setOnDismissListener(null);
			mDialog.cancel();
			mDialog = null;
		}
		
		Duty daka = (Duty) findViewById(id).getTag();
		mDaka = daka;
		Dialog d = new Dialog(this, R.style.dialog);
		mDialog = d;
		d.setContentView(R.layout.daka_dialog);
		d.findViewById(R.id.btnOK).setOnClickListener(this);
		d.findViewById(R.id.ivRefresh).setOnClickListener(this);
		d.findViewById(R.id.ivClose).setOnClickListener(this);
		d.findViewById(R.id.viewExplain).setOnClickListener(this);
		// Loads the photo list kept for this punch type into the photo item before the list is
		// attached.
		updateDialogUIByDakaType();
		ListView lv = (ListView) d.findViewById(R.id.lvPhoto);
		lv.setDivider(null);
		mDialogListView = lv;
		d.setOnDismissListener(this);
		// Leave punches don't use location, so the address rows are hidden. Otherwise the dialog
		// copies the current address and hides its spinner once an address is known.
		if(mDaka!=null&&(mDaka.type.equals("3")||mDaka.type.equals("4"))){
			d.findViewById(R.id.locationinfoline).setVisibility(View.GONE);
			d.findViewById(R.id.locationinfo).setVisibility(View.GONE);
			
		}else{
			((TextView)d.findViewById(R.id.tvAddress)).setText(mTextViewAddress.getText());
			if(!TextUtils.isEmpty(mTextViewAddress.getText())){
				d.findViewById(R.id.pbRefresh).setVisibility(View.GONE);
			}
		}
		d.show();
		d.setCanceledOnTouchOutside(false);
		
		// With mDialog now set, this fills the dialog's time and status and recomputes
		// mNeedFillExplain.
		updateTime(mDaka);
		
		InfoItemAdapter.InfoItem item = InfoItemAdapter.findInfoItemById(mSectionAdapter, mPicItemId);
	    if(item != null){
	    	item.mNameColorResId = ismustPhoto()?R.color.must_fit_light:R.color.normal_black;
	    }
	    
		mDialogListView.setAdapter(mSectionAdapter);
		
		// OK is enabled only when canPhoto allows it; onGetLocationed and updatePics check this
		// again later.
		WUtils.setViewEnable(d.findViewById(R.id.btnOK), canPhoto(mDaka));
		
	}
	
	/**
	 * Returns false here, so the photo item's name is drawn in the normal color; an override
	 * returning true draws it in the must-fill color.
	 */
	protected boolean ismustPhoto(){
		return false;
	}
	/**
	 * Work and off-work punches need a current location. Leave punches and a null duty always
	 * pass.
	 */
	protected boolean canPhoto(Duty daka){
		if(daka != null && (daka.type.equals("1") || daka.type.equals("2"))){
			XLocation location = getCurrentLocation();
			if(location == null){
				return false;
			}
		}
		return true;
	}
	/**
	 * Picks the photo list for the punch type: "1" work, "2" off-work, "3" leave today, "4" leave
	 * yesterday. Any other type leaves the item unchanged.
	 */
	private void updateDialogUIByDakaType() {
		if (mDaka != null) {
			if (mDaka.type.equals("1")) {
				replacePhotos(mPicItemId, mWorkPics);
			} else if (mDaka.type.equals("2")) {
				replacePhotos(mPicItemId, mOffWorkPics);
			}else if (mDaka.type.equals("3")) {
				replacePhotos(mPicItemId, mtodayXiujiaPics);
			}else if (mDaka.type.equals("4")) {
				replacePhotos(mPicItemId, myesterdayXiujiaPics);
			}
		}
	}
	/**
	 * Empties only the photo list of the punch that was just submitted.
	 */
	private void cleanDakaPic(){
		if(mDaka != null){
			if(mDaka.type.equals("1")){
				mWorkPics.clear();
			}else if(mDaka.type.equals("2")){
				mOffWorkPics.clear();
			} else if (mDaka.type.equals("3")) {
				mtodayXiujiaPics.clear();
			} else if (mDaka.type.equals("4")) {
				myesterdayXiujiaPics.clear();
			}
		}
	}
	
	/**
	 * The result of this request arrives through onGetLocationed.
	 */
	protected void requestGetLocation(){
		XLocationManager.requestGetLocation(this,-1);
	}
	
	/**
	 * Adds the punch type and the shift id to the fill values. This needs both mDaka and mDakaType
	 * to be set, which is the case when the dialog was opened from a shift's buttons.
	 */
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		values.put("type", mDaka.type);
		values.put("classes_id", mDakaType.getId());
	}
	protected void dismissDialog(){
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Opens the current user's monthly record, starting from XApplication.getFixSystemTime().
		SystemUtils.launchActivity(this, CheckInRecordUserMonthRecordActivity.class, CheckInRecordUserMonthRecordActivity.buildLaunchBundle(IMKernel.getLocalUser(), 
				VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser()), XApplication.getFixSystemTime()));
	}

	/**
	 * A newly chosen photo refreshes the list for the current type and the OK state.
	 */
	@Override
	protected void onPictureChoosed(String path, String fileName) {
		super.onPictureChoosed(path, fileName);
		updatePics();
	}

	/**
	 * Replaces the current punch type's list with every photo in the form, then checks again
	 * whether OK may be enabled.
	 */
	protected void updatePics(){
		ArrayList<String> list = null;
		if(mDaka != null){
			if(mDaka.type.equals("1")){
				list = mWorkPics;
			}else if(mDaka.type.equals("2")){
				list = mOffWorkPics;
			} else if (mDaka.type.equals("3")) {
				list = mtodayXiujiaPics;
			} else if (mDaka.type.equals("4")) {
				list = myesterdayXiujiaPics;
			}
		}
		if(list != null){
			list.clear();
			list.addAll(getAllPhoto());
		}
		if(mDialog != null){
			WUtils.setViewEnable(mDialog.findViewById(R.id.btnOK), canPhoto(mDaka));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photos returned for request code 3000 are synced the same way as chosen ones.
		if(requestCode == 3000
				&& resultCode == RESULT_OK){
			updatePics();
		}
	}
	/**
	 * Returns the watermark label for the punch type, or null when no punch is in progress or the
	 * type is unknown.
	 */
	@Override
	public String getWaterMaskType() {
		if(mDaka != null){
			if(mDaka.type.equals("1")){
				return getString(R.string.daka_work);
			}else if(mDaka.type.equals("2")){
				return getString(R.string.daka_off_work);
			}else if(mDaka.type.equals("3")){
				return getString(R.string.daka_xiujia_today);
			}else if(mDaka.type.equals("4")){
				return getString(R.string.daka_xiujia_yesterday);
			}
		}
		return null;
	}

	/**
	 * Always false, so a submit goes through pushAddEvent; pushModifyEvent does nothing.
	 */
	@Override
	public boolean isModify() {
		return false;
	}

	@Override
	protected void pushAddEvent() {
		// Sends the fill values, including the type and classes_id added in onBuildHttpValues, to
		// DakaRunner.
		pushEvent(WQEventCode.HTTP_Daka, buildHttpValuesByFillProvider());
		
	}

	@Override
	protected void pushModifyEvent() {
		
	}
	/**
	 * True when the first punch recorded today is a leave punch, "3" for today or "4" for
	 * yesterday. mDakaInfo must already be set.
	 */
	protected boolean istakevacation(){
		if(mDakaInfo.clockin!=null&&mDakaInfo.clockin.detail!=null
				&&mDakaInfo.clockin.detail.size()>0){
			return "3".equals(mDakaInfo.clockin.detail.get(0).type)||"4".equals(mDakaInfo.clockin.detail.get(0).type);
		}
		return false;
	}
	/**
	 * Shows the chosen shift: refreshes the clock, sets the title and shows the shift's punch
	 * buttons. Tapping the title reopens the picker, but the title is enabled only while a switch
	 * is still allowed: a scheduled shift, no clock-in yet, or a leave day. In every other case
	 * the close icon is hidden and the title is locked.
	 */
	protected void updateCurrentDakaUI(DakaType type){
		
		updateTime(mDaka);
		TextView tvtitle=(TextView) findViewById(R.id.tvtitle);
		ImageView imclose=(ImageView)findViewById(R.id.imclose);
		LinearLayout lltitle=(LinearLayout)findViewById(R.id.lltitle);
		lltitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAllDakaType(mDakaInfo.dakatypes);
				
			}
		});

		if(type.type.equals("2")||mDakaInfo.clockin==null||istakevacation()){
			imclose.setVisibility(View.VISIBLE);
			lltitle.setEnabled(true);
		}else{
			imclose.setVisibility(View.GONE);
			lltitle.setEnabled(false);
		}
		tvtitle.setText(type.getName());
		updateCurrentDakaButtonUI(type);
	}
	/**
	 * Sets up the two punch buttons and makes this the selected shift. The sites are drawn first
	 * through checkAddSites, then the old punch markers are destroyed and drawn again.
	 */
	private void updateCurrentDakaButtonUI(DakaType type){
		checkAddSites(type);
		findViewById(R.id.btnsTwo).setVisibility(View.VISIBLE);
		findViewById(R.id.btnsFour).setVisibility(View.GONE);
		mDakaType = type;
		for(XMarker m : mMarkers){
			m.destroy();
		}
		mMarkers.clear();
		
		
		if("2".equals(type.type)){//排版班次
			
			mTextViewWork.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_check_icon_todayxiujia, 0, 0, 0);
			mTextViewOffWork.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_check_icon_todayxiujia, 0, 0, 0);
			
			mTextViewWork.setText(R.string.daka_xiujia_today);
			mTextViewOffWork.setText(R.string.daka_xiujia_yesterday);
		
			// A scheduled shift punches leave only. Both buttons get Duty tags built from an empty
			// JSON object: type "3" for leave today and type "4" for leave yesterday, with no time
			// and no sites.
			mBtnWork.setEnabled(true);
			mBtnOffWork.setEnabled(true);
			Duty tody=new Duty(new JSONObject());
			tody.type="3";
			mBtnWork.setTag(tody);
			Duty tody1=new Duty(new JSONObject());
			tody1.type="4";
			mBtnOffWork.setTag(tody1);
		}else{
			mTextViewWork.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_check_icon_sun, 0, 0, 0);
			mTextViewOffWork.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_check_icon_moon, 0, 0, 0);
			// For a fixed shift, an even punch count today (including none) or a leave day means
			// the next punch is a work punch. An odd count means the user is on duty, so only
			// off-work is allowed.
			if(mDakaInfo.clockin == null || mDakaInfo.clockin.detail == null || mDakaInfo.clockin.detail.size() % 2 == 0||istakevacation()){
				mBtnWork.setEnabled(true);
				mBtnOffWork.setEnabled(false);
				
				mTextViewWork.setText(R.string.daka_work);
				// After a completed pair, the off-work label shows the last punch's time. Example:
				// 2 punches with the last at 18:02 give "18:02 " followed by the function name.
				if(mDakaInfo.clockin == null || mDakaInfo.clockin.detail == null || mDakaInfo.clockin.detail.size() <= 0 || mDakaInfo.clockin.detail.size() % 2 != 0){
					mTextViewOffWork.setText(R.string.daka_off_work);
				}else{
					mTextViewOffWork.setText(DateFormatUtils.format(mDakaInfo.clockin.detail.get(mDakaInfo.clockin.detail.size() - 1).time, DateFormatUtils.getHm())+" "+FunUtils.getFunName(this));
				}
				// times is indexed by punch count. After 2 punches times.get(2) is the third slot,
				// the second work punch. Once every slot is punched, the count starts again at the
				// first slot.
				mBtnWork.setTag(type.times.get(((mDakaInfo.clockin==null||mDakaInfo.clockin.detail==null||istakevacation()) ? 0 : mDakaInfo.clockin.detail.size() % type.times.size())));
				
			}else{
				mBtnWork.setEnabled(false);
				mBtnOffWork.setEnabled(true);
				// On duty, the work label shows the last punch time and the off-work tag is the
				// next slot. Example: with 4 slots, 1 punch gives times.get(1) and 3 punches give
				// times.get(3).
				DakaLocation up = mDakaInfo.clockin.detail.get(mDakaInfo.clockin.detail.size() - 1);
				mTextViewWork.setText(DateFormatUtils.format(up.time, DateFormatUtils.getHm())+" "+FunUtils.getFunName(this));
				mTextViewOffWork.setText(R.string.daka_off_work);
				mBtnOffWork.setTag(type.times.get(mDakaInfo.clockin.detail.size() % type.times.size()));
			}
			// Each of today's punches gets a map marker, using the check-in icon for type "1" and
			// the check-out icon otherwise. No markers are drawn on a leave day.
			if(mDakaInfo.clockin != null && mDakaInfo.clockin.detail != null&&!istakevacation()){
				for(DakaLocation up : mDakaInfo.clockin.detail){
					mMarkers.add(mMap.addMarker(new XMarkerOptions()
					.icon(XBitmapDescriptorFactory.fromResource(up.type.equals("1")?R.drawable.check_map_in:R.drawable.check_map_out))
					.position(new XLatLng(up.lat, up.lng))));
				}
			}
		}
	}
	
	/**
	 * Draws the shift's sites once getSitesSuccess is set. Otherwise it requests them, and
	 * onEventRunEnd calls back here when they arrive if the shift is still selected. Each site
	 * gets a green circle of its range and a pin, and the camera is fitted to all sites and the
	 * user's position.
	 */
	private void checkAddSites(DakaType type){
		if(type.getSitesSuccess){
			for(XCircle c : mSiteCircles){
				c.remove();
			}
			mSiteCircles.clear();
			
			for(XMarker m : mSiteMarkers){
				m.destroy();
			}
			mSiteMarkers.clear();
			XLatLngBounds bounds = null;
			for(Site s : type.getSites()){
				XLatLng lg = new XLatLng(s.lat, s.lng);
				XCircleOptions circleOptions = new XCircleOptions();
				XCircle circle = mMap.addCircle(circleOptions.center(lg)
						.radius(s.range)
				        .fillColor(Color.argb(76, 107, 159, 70))
				        .strokeColor(Color.rgb(107, 159, 70))
				        .strokeWidth(2));
				mSiteCircles.add(circle);
				// The bounds start at the first site and include the current position when one is
				// known; later sites only widen them.
				if(bounds == null){
					XLatLng first = MapUtils.toLatLng(getCurrentLocation());
					bounds = new XLatLngBounds(lg, lg);
					if(first != null){
						bounds = bounds.including(first);
					}
				}else{
					bounds = bounds.including(lg);
				}
			}
			// The user's dot and circle are destroyed and added again after the site circles.
			if(mMyMarker != null){
				mMyMarker.destroy();
			}
			mMyMarker = null;
			if(mMyCircle != null){
				mMyCircle.remove();
			}
			mMyCircle = null;
			if(getCurrentLocation() != null){
				addMyMarker(getCurrentLocation());
			}
			
			for(Site s : type.getSites()){
				XMarkerOptions options = new XMarkerOptions().icon(XBitmapDescriptorFactory.fromResource(R.drawable.check_map_pin)).position(new XLatLng(s.lat, s.lng));
				XMarker m = mMap.addMarker(options);
				mSiteMarkers.add(m);
			}
			if(bounds != null){
				// When the bounds collapse to a single point, as with one site and no known
				// position, the camera just centers on that point. Otherwise it fits the bounds
				// with 50dp of padding.
				if(bounds.getNortheast().equals(bounds.getSouthwest())){
					mMap.animateCamera(XCameraUpdateFactory.changeLatLng(bounds.getNortheast()));
				}else{
					mMap.animateCamera(XCameraUpdateFactory.newLatLngBounds(bounds, SystemUtils.dipToPixel(this, 50)));
				}
			}
		}else{
			pushEvent("/attendance/attendance/presencepoint",type.getId(),type);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// Handles each runner's result when it finishes. The string-coded events are matched
		// first, and the numeric HTTP_Daka code last.
		super.onEventRunEnd(event);
		if("/attendance/attendance/clockinparam".equals(event.getStringCode())){
			if(event.isSuccess()){
				onGetDakaInfoSuccessed(event.findReturnParam(DakaInfo.class));
			}else{
				// On failure, pull-to-refresh stays enabled and the fail view is shown so the user
				// can retry.
				enableRefresh();
				showFailView();
			}
		}else if("/attendance/attendance/presencepoint".equals(event.getStringCode())){
			
			if(event.isSuccess()){
				// The DakaType sent as the request param receives the loaded sites. It is drawn
				// only if it is still the selected shift, because the user may have switched in
				// the meantime.
				DakaType type = event.findParam(DakaType.class);
				type.setSites(event.findReturnParam(ArrayList.class));
				if(mDakaType != null && mDakaType.equals(type)){
					checkAddSites(mDakaType);
				}
			}
		}else if("/attendance/attendance/check".equals(event.getStringCode())){
			
			if(event.isSuccess()){
				// When the check passes, the Integer param is the button id passed in onClick, so
				// the dialog opens for that button.
				if(event.findReturnParam(Boolean.class)){
					requestDaka(event.findParam(Integer.class));
				}else{
					String str=event.findReturnParam(String.class);

					// Splits the server message at full-width commas to break long toasts. Two
					// parts break after the first; three parts break after the second when the
					// first two together are shorter than the third, and after the first
					// otherwise. Example: parts of 2, 3 and 8 characters give 5 < 8, so the break
					// goes before the last part. Four or more parts are shown unchanged.
					String[] m=str.split("，");
					if(m.length>1){
						// 按逗号分段换行显示
						StringBuilder b=new StringBuilder();
						if(m.length==2){
							b.append(m[0]).append("，\n").append(m[1]);
						}else if(m.length==3){
							if(m[0].length()+m[1].length()<m[2].length()){
								b.append(m[0]).append("，").append(m[1]).append("，\n").append(m[2]);
							}else{
								b.append(m[0]).append("，\n").append(m[1]).append("，").append(m[2]);
							}
						}else{
							b.append(str);
						}
						toast.tost(this, b.toString());
					}else{
						toast.tost(this, str);
					}

				}
			}
		}else{
			int code = event.getEventCode();
			if(code == WQEventCode.HTTP_Daka){
				if(event.isSuccess()){
					
					// Marks the photo item as unchanged after a successful punch.
					for(PhotoFillItemHandler item : getIdPlugins(mPicItemId, PhotoFillItemHandler.class)){
						item.setPhotoChanged(false);
					}
					
					// If the punch was abnormal, asks whether to open today's record detail to add
					// an explanation. The flag is cleared first, so this is offered only once.
					if(mNeedFillExplain){
						mNeedFillExplain = false;
						showYesNoDialog(R.string.daka_now_fill, R.string.ok, R.string.daka_dialog_range_error_msg,
								new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									CheckInRecordDetailActivity.launch(DakaActivity.this,
											XApplication.getFixSystemTime() / 1000);
								}
							}
						});
					}
					// Clears the submitted type's photos and the current punch, then reloads the
					// settings, which rebuilds the buttons for the next punch.
					cleanDakaPic();
					mWorkPics.clear();
					mDaka=null;
					
					pushEvent("/attendance/attendance/clockinparam");
				}
			}
		}
	}
	
	/**
	 * Applies fresh settings: hides the fail view, brings the content to the front, enables both
	 * buttons and stores the info. With no clock-in today, or with a scheduled current shift, the
	 * picker is shown; otherwise the buttons of the current fixed shift are shown directly.
	 */
	protected void onGetDakaInfoSuccessed(DakaInfo di){
		 disableRefresh();
		 hideFailView();
		 mViewWrap.bringToFront();
		 mViewBlank.setVisibility(View.GONE);
		 mBtnWork.setEnabled(true);
		 mBtnOffWork.setEnabled(true);
		mDakaInfo = di;
		if(mDakaInfo.clockin == null) {
			//显示所有班次
			showAllDakaType(mDakaInfo.dakatypes);
		}else{
			//显示一个班次
			DakaType d = mDakaInfo.clockin.curentdatatype;
			if("2".equals(d.type)){
				//排班
				showAllDakaType(mDakaInfo.dakatypes);
			}else{
				updateCurrentDakaUI(d);
			}
		}
	}

	@Override
	protected void onHandleXHttpException(Event event, XHttpException exception) {
		// Server error id 11004 with Wi-Fi off shows the not-in-area dialog instead of the default
		// error handling.
		if(exception.getErrorId() == 11004 && !WUtils.isWifiEnabled()){
			showNotInAreaDialog();
		}else{
			super.onHandleXHttpException(event, exception);
		}
	}
	
	/**
	 * Refreshes the clock and weekday and, while the dialog is open, the dialog's time and status.
	 * It reschedules itself every 500 ms through run(). Removing pending callbacks first keeps a
	 * single tick queued, however often it is called.
	 */
	protected void updateTime(Duty duty){
		long curTime = XApplication.getFixSystemTime();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curTime);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 of weeks holds Sunday's name.
		int day = c.get(Calendar.DAY_OF_WEEK);
		String[] weeks = getResources().getStringArray(R.array.weeks);
		mTextViewTime.setText(DateFormatUtils.format(curTime / 1000, DateFormatUtils.getHms())+"  "+weeks[day-1]);
		if(mDialog != null){
			TextView tv = (TextView) mDialog.findViewById(R.id.tvTime);
			tv.setText(mTextViewTime.getText());
			// The explain flag and view are reset on every tick, so updateStatusUI can set them
			// again from the current time and place.
			mDialog.findViewById(R.id.viewExplain).setVisibility(View.GONE);
			mNeedFillExplain = false;
			TextView tvTip = (TextView) mDialog.findViewById(R.id.tvTip);
			
			updateStatusUI(tvTip,duty);
		}
		removeCallbacks(this);
		postDelayed(this, 500);
	}
	/**
	 * Sets the dialog's status text and color for a punch made right now, and sets
	 * mNeedFillExplain when that punch is abnormal. Times are seconds since local midnight, while
	 * the late and early limits are in minutes. A null duty changes nothing.
	 */
	private void updateStatusUI(TextView tvStatus,Duty duty){
		if (duty != null) {
			Calendar cal = DateUtils.ThreadLocalCalendar.get();
			cal.setTimeInMillis(XApplication.getFixSystemTime());
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			// Example: 09:05:30 gives 9*3600 + 5*60 + 30 = 32730.
			int todaySecond = hour * 3600 + minute * 60
					+ cal.get(Calendar.SECOND);
			
			boolean bInSite = isInSite(duty, false);
			// A time of -1 means the punch has no time limit, so only the site check matters.
			if (duty.time == -1) {
				if (bInSite) {
					setNormalStatus(tvStatus);
				} else {
					tvStatus.setText(R.string.daka_status_loc_error);
					setAbnormalStatus(tvStatus);
					mNeedFillExplain = true;
				}
			} else if ("1".equals(duty.type)) {// 上班
				// Work punch: dis counts the seconds past the slot time. Example: with the slot at
				// 09:00 (32400) and late_time 10, at 09:05:30 dis is 330, within 600, so the
				// status is late; at 09:15 dis is 900, over 600, so it is a time error.
				int dis = todaySecond - duty.time;
				if (dis > mDakaInfo.late_time * 60) {
					if (bInSite) {
						tvStatus.setText(R.string.daka_status_time_error);
					} else {
						tvStatus.setText(getString(R.string.daka_status_loc_error)
								+ "、" + getString(R.string.daka_time_error));
					}
					mNeedFillExplain = true;
					setAbnormalStatus(tvStatus);
				} else if (dis > 0) {
					if(bInSite){
						tvStatus.setText(R.string.daka_late);
					}else{
						tvStatus.setText(getString(R.string.daka_status_loc_error)+"、"+getString(R.string.daka_late));
					}
					setAbnormalStatus(tvStatus);
					mNeedFillExplain = true;
				} else {
					// The punch is on time here. For a fixed shift with punches today, it is still
					// a time error if it comes before the last punched slot's time. It is also a
					// time error if the slot at punch count + 2 exists and has already been
					// reached.
					boolean needcheck=true;
					if (mDakaInfo.clockin != null&&mDakaInfo.clockin.curentdatatype.type.equals("1") ){//考勤
						if(mDakaInfo.clockin.detail!=null&&mDakaInfo.clockin.detail.size()>0){
							Duty type=mDakaInfo.clockin.curentdatatype.times.get((mDakaInfo.clockin.detail.size()-1) % mDakaInfo.clockin.curentdatatype.times.size());
							
							if(type.time>todaySecond){
								if(bInSite){
									tvStatus.setText(R.string.daka_status_time_error);
								}else{
									tvStatus.setText(getString(R.string.daka_status_loc_error)+"、"+getString(R.string.daka_time_error));
								}
								mNeedFillExplain = true;
								setAbnormalStatus(tvStatus);
								needcheck=false;
							}
							if(needcheck){//检查最后一个时间是否满足时间
								if(mDakaInfo.clockin.curentdatatype.times.size()>mDakaInfo.clockin.detail.size()+2){
									Duty type1=mDakaInfo.clockin.curentdatatype.times.get(mDakaInfo.clockin.detail.size()+2);
									if(type1.time<=todaySecond){
										if(bInSite){
											tvStatus.setText(R.string.daka_status_time_error);
										}else{
											tvStatus.setText(getString(R.string.daka_status_loc_error)+"、"+getString(R.string.daka_time_error));
										}
										mNeedFillExplain = true;
										setAbnormalStatus(tvStatus);
										needcheck=false;
									}
								}
								
							}
						}
						
					}
					if(needcheck){
						if(bInSite){
							setNormalStatus(tvStatus);
						}else{
							tvStatus.setText(R.string.daka_status_loc_error);
							setAbnormalStatus(tvStatus);
							mNeedFillExplain = true;
						}
					}
				}
			} else if ("2".equals(duty.type)) {// 下班
				// Off-work punch: dis counts the seconds before the slot time. Example: with the
				// slot at 18:00 (64800) and early_time 30, at 17:40 dis is 1200, within 1800, so
				// the status is leave early; at 17:00 dis is 3600, so it is a time error.
				int dis = (int) (duty.time - todaySecond);
				if (dis > mDakaInfo.early_time * 60) {
					if (bInSite) {
						tvStatus.setText(R.string.daka_status_time_error);
					} else {
						tvStatus.setText(getString(R.string.daka_status_loc_error)
								+ "、" + getString(R.string.daka_time_error));
					}
					mNeedFillExplain = true;
					setAbnormalStatus(tvStatus);
				} else if (dis > 0) {
					if(bInSite){
						tvStatus.setText(R.string.daka_leave_early);
					}else{
						tvStatus.setText(getString(R.string.daka_status_loc_error)+"、"+getString(R.string.daka_leave_early));
					}
					mNeedFillExplain = true;
					setAbnormalStatus(tvStatus);
				} else {
					// The punch is at or after the slot time here. For a fixed shift, it is still
					// a time error when the slot at punch count + 1 has already passed. After more
					// than two punches, it is also a time error when the slot at punch count - 2
					// hasn't been reached yet.
					boolean needcheck=true;
					if (mDakaInfo.clockin != null&&mDakaInfo.clockin.curentdatatype.type.equals("1") ){//考勤
						if(mDakaInfo.clockin.detail!=null&&mDakaInfo.clockin.detail.size()>0){
							if(mDakaInfo.clockin.curentdatatype.times.size()>mDakaInfo.clockin.detail.size()+1){
								Duty type=mDakaInfo.clockin.curentdatatype.times.get(mDakaInfo.clockin.detail.size()+1);
								if(type.time<todaySecond){
									if(bInSite){
										tvStatus.setText(R.string.daka_status_time_error);
									}else{
										tvStatus.setText(getString(R.string.daka_status_loc_error)+"、"+getString(R.string.daka_time_error));
									}
									mNeedFillExplain = true;
									setAbnormalStatus(tvStatus);
									needcheck=false;
								}
							}
							if(needcheck&&mDakaInfo.clockin.detail.size()>2){//已经经历过下班状态再进行下班打考勤的要判断是否在上班时间上
								if(mDakaInfo.clockin.curentdatatype.times.size()>mDakaInfo.clockin.detail.size()-2){
									Duty type=mDakaInfo.clockin.curentdatatype.times.get(mDakaInfo.clockin.detail.size()-2);
									if(type.time>=todaySecond){
										if(bInSite){
											tvStatus.setText(R.string.daka_status_time_error);
										}else{
											tvStatus.setText(getString(R.string.daka_status_loc_error)+"、"+getString(R.string.daka_time_error));
										}
										mNeedFillExplain = true;
										setAbnormalStatus(tvStatus);
										needcheck=false;
									}
								}
							}
						}
					}
					if(needcheck){
						if(bInSite){
							setNormalStatus(tvStatus);
						}else{
							tvStatus.setText(R.string.daka_status_loc_error);
							setAbnormalStatus(tvStatus);
							mNeedFillExplain = true;
						}
					}
				} 
			}else{
				// Leave punches are always normal; their text names the date they cover, either
				// today or the previous day.
				setNormalStatus(tvStatus);
				if("3".equals(duty.type)){
					tvStatus.setText(getString(R.string.daka_xiujia_todaytime,
							 DateFormatUtils.format(WQApplication.getFixSystemTime()/1000, 
						 DateFormatUtils.getDateFormat(" yyyy-MM-dd "))));		
				}else if("4".equals(duty.type)){
					tvStatus.setText(getString(R.string.daka_xiujia_yesterdaytime,
							 DateFormatUtils.format(DateUtils.getTimePrevDay(WQApplication.getFixSystemTime())/1000, 
									 DateFormatUtils.getDateFormat(" yyyy-MM-dd "))));
					
				}
			}
		}
	}
	//判断限制范围 和在范围
	protected boolean isInSite(Duty d, boolean showmsg){
		// Decides whether the user may punch here. It returns false without settings, true when
		// the duty has no sites, and otherwise true when the current fix lies within any site's
		// range. With showmsg set, a failure shows the not-in-area dialog when Wi-Fi is off, a
		// range toast when it is on, or a no-location toast when there is no fix.
		if (mDakaInfo == null) {
			return false;
		} else if (d == null || d.sites.size() == 0) {
			return true;
		} else {
			XLocation loc = getCurrentLocation();
			if (loc != null) {
				double myLng = loc.getLongitude();
				double myLat = loc.getLatitude();
				for (Site s : d.sites) {
					float f = WUtils.calculateLocationDistance(myLat, myLng,
							s.lat, s.lng);
					// The range is compared as a float, and a distance equal to the range counts
					// as inside.
					if (f <= Float.valueOf(String.valueOf(s.range))) {
						return true;
					}
				}
				if (d.sites.size() > 0) {
					if (showmsg) {
						if (!WUtils.isWifiEnabled())
							showNotInAreaDialog();
						else
							mToastManager
									.show(R.string.daka_location_range_error);
					}

					return false;
				}
				return true;
			}else{//获取不到定位的情况
				if(showmsg){
				    mToastManager.show(R.string.daka_no_location);
				}
				return false;
			}
		}
	}
	
	/**
	 * Sets the normal label, the green color and the normal icon. Callers may overwrite the text
	 * afterwards, as the leave branch does.
	 */
	public void setNormalStatus(TextView tv){
		 tv.setText(R.string.daka_status_normal);
		SystemUtils.setTextColorResId(tv, R.color.green);
		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon_normal, 0, 0, 0);
	}
	
	/**
	 * Changes only the color and the icon; the caller sets the abnormal text.
	 */
	public void setAbnormalStatus(TextView tv){
		SystemUtils.setTextColorResId(tv, R.color.orange);
		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon_abnormal, 0, 0, 0);
	}
	/**
	 * Formats seconds since midnight as H:MM. Example: 32700 is 9 hours and 5 minutes, giving
	 * "9:05"; 32400 gives "9:00".
	 */
	protected String formatTime(long time){
		long hour = time / 3600;
		long minute = time / 60 % 60;
		return minute > 9 ? hour + ":" + minute : (minute > 0 ? hour + ":0" + minute : hour + ":00");
	}
	/**
	 * Shows a one-button suggestion dialog; it is used when the user is outside every site and
	 * Wi-Fi is off.
	 */
	public void showNotInAreaDialog() {

		showYesNoDialog(R.string.ok,
				0,R.string.daka_suggest,
				R.string.data_not_in_area, null);

	}
	/**
	 * Ends the refresh spinner on both the screen and the dialog. On success it shows the address,
	 * moves the user's dot and recenters the map, zooming to 18 on the first fix and keeping the
	 * current zoom after that. OK is checked again in every case, because canPhoto depends on
	 * having a location.
	 */
	@Override
	protected void onGetLocationed(XLocation location, boolean bSuccess){
		super.onGetLocationed(location, bSuccess);
		mProgressPrefresh.setVisibility(View.GONE);
		mTextViewAddress.setVisibility(View.VISIBLE);
		if(mDialog != null){
			mDialog.findViewById(R.id.tvAddress).setVisibility(View.VISIBLE);
			mDialog.findViewById(R.id.pbRefresh).setVisibility(View.GONE);
		}
		if(bSuccess){
			
			mTextViewAddress.setText(WUtils.getLocationDescCheckMock(location));
			if(mDialog != null){
				TextView tv = (TextView) mDialog.findViewById(R.id.tvAddress);
				tv.setText(mTextViewAddress.getText());
			}
			
			addMyMarker(location);
			if(mMap.getCameraPosition() != null){
				mMap.moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(location.getLatitude(),
						location.getLongitude()), mHasSetZoom ? mMap.getCameraPosition().getZoom() : 18.0f));
			}else{
				mMap.moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(location.getLatitude(),
						location.getLongitude()), 18));
			}
			mHasSetZoom = true;
		}
		
		if(mDialog != null){
			WUtils.setViewEnable(mDialog.findViewById(R.id.btnOK), canPhoto(mDaka));
		}
		
	}
	
	/**
	 * Creates the dot and the accuracy circle on the first call and only moves them after that;
	 * the circle's radius is the fix's accuracy.
	 */
	protected void addMyMarker(XLocation location){
		if(mMyMarker == null){
			mMyMarker = mMap.addMarker(new XMarkerOptions()
			                                       .icon(XBitmapDescriptorFactory.fromResource(R.drawable.track_map_dot))
			                                       .anchor(0.5f, 0.5f)
			                                       .position(MapUtils.toLatLng(location)));
		}else{
			mMyMarker.setPosition(MapUtils.toLatLng(location));
		}
		if(mMyCircle == null){
			mMyCircle = mMap.addCircle(new XCircleOptions()
			         .center(MapUtils.toLatLng(location))
			         .radius(location != null ? location.getAccuracy() : 0)
			         .fillColor(Color.argb(76, 115, 194, 255))
			         .strokeColor(Color.rgb(32, 138, 220))
			         .strokeWidth(2));
		}else{
			mMyCircle.setCenter(MapUtils.toLatLng(location));
			mMyCircle.setRadius(location.getAccuracy());
		}
	}

	/**
	 * Forgets the closed dialog, so updateTime, onGetLocationed and onSaveInstanceState stop
	 * touching it.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		mDialog = null;
	}
	
	/**
	 * The clock tick posted by updateTime, which posts this tick again.
	 */
	@Override
	public void run() {
		updateTime(mDaka);
	}

	/**
	 * Posts the punch with the fill values plus is_rang "0", and returns the status string
	 * followed by the whole JSON reply. If doPost or getString throws, setSuccess(true) is never
	 * reached.
	 */
	private static class DakaRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			params.put("is_rang", "0");
			JSONObject jo = doPost(event,"/attendance/attendance/clockin",params);
            event.addReturnParam(jo.getString("status"));
            event.addReturnParam(jo);
            event.setSuccess(true);
		}
	}
	
	/**
	 * Loads a shift's sites. The event's String param is the shift id, and the reply's "place"
	 * array becomes the returned Site list.
	 */
	private static class GetPresencePoint extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams();
			params.put("classes_id", event.findParam(String.class));
			JSONObject jo = doPost(event, "/attendance/attendance/presencepoint", params);
			List<Site> sites = new ArrayList<Site>();
			JsonParseUtils.parseArrays(jo, sites,"place", Site.class);
			event.addReturnParam(sites);
			event.setSuccess(true);
		}
		
	}
	/**
	 * Loads the day's settings without params and returns them parsed as a DakaInfo.
	 */
	private static class GetRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jo = doPost(event,"/attendance/attendance/clockinparam",null);
            event.addReturnParam(new DakaInfo(jo));
            event.setSuccess(true);
		}
	}
	
	/**
	 * Asks the server whether a work or off-work punch may go ahead. It returns the "can" flag and
	 * then the "msg" text, which onEventRunEnd reads back by type; missing keys give false and an
	 * empty string.
	 */
	private static class DakaCheck extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			JSONObject jo = doPost(event, "/attendance/attendance/check", params);
			event.addReturnParam(jo.optBoolean("can"));
			event.addReturnParam(jo.optString("msg"));
            event.setSuccess(true);
		}
	}
	
	/**
	 * The day's settings: the list of shifts, today's clock-in record if there is one, and the
	 * late and early limits in minutes used by updateStatusUI. It is Serializable so it can be
	 * saved with the dialog state.
	 */
	private static class DakaInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		List<DakaType> dakatypes;
		public DakaClockin clockin;
		long onworkstarttime;
		long onworkendtime;
		long offworkstarttime;
		long offworkendtime;
		long early_time;
		long late_time;
		boolean useOnWorkStardRange;
		boolean useOnWorkEndRange;
		boolean useOffWorkStartRange;
		boolean useOffWorkEndRange;
		/**
		 * JsonParseUtils.parse fills the plain fields, and the shifts come from "classes". When
		 * the reply has no "clockin" key, clockin is null and the screen shows the shift picker. A
		 * parse error is only printed, so the fields keep whatever was parsed up to that point.
		 */
		public DakaInfo(JSONObject jo){
			JsonParseUtils.parse(jo, this);
			try {
				dakatypes=JsonParseUtils.parseArrays(jo.getJSONArray("classes"), DakaType.class) ;
				if(jo.has("clockin")){
					clockin = new DakaClockin(jo.getJSONObject("clockin"));
				}else{
					clockin = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The main list's adapter: one info view, inflated once and returned for every position.
	 */
	private static class DakaInfoAdapter extends HideableAdapter{
		private View mConvertView;
		
		public DakaInfoAdapter(Context context){
			mConvertView = SystemUtils.inflate(context, R.layout.daka_adapter_info);
			FinalActivity.initInjectedView(context, mConvertView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	/**
	 * One recorded punch. Type "1" is drawn as a check-in and any other type as a check-out; time
	 * is in seconds and is formatted as hours and minutes; lat and lng place its marker.
	 */
	public static class DakaLocation implements Serializable{
		private static final long serialVersionUID = 1L;
		String type;
		long time;
		double lat;
		double lng;
		public DakaLocation(JSONObject jo){
			JsonParseUtils.parse(jo, this);
		}
	}
	
	/**
	 * One punch slot. type is "1" for work, "2" for off-work, or "3" or "4" for leave, and time is
	 * seconds since midnight, or -1 for no limit. sites starts as an empty list, so isInSite
	 * treats a slot whose sites were never set as having no site restriction.
	 */
	public static class Duty implements Serializable{
		private static final long serialVersionUID = 1L;
		public String type;
		int time;
		List<Site> sites = Collections.emptyList();
		
		public Duty(JSONObject jo){
			JsonParseUtils.parse(jo, this);
		}
		
		public void setSites(List<Site> sites){
			this.sites = sites;
		}
	}
}
