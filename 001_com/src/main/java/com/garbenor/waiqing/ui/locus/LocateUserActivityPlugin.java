/*
 * Adds a tab button that asks the server for a target user's live position and shows the result on
 * the map. A click pushes a LocusRealTimeLocate event and starts a LocateTask timeout of 30
 * seconds, or 40 seconds once the target reports it has started. The outcome arrives either in the
 * HTTP response, when it carries "lat", or as IM notices ("locatestart", "locatefail",
 * "locatereply"). Success places a single marker, centres the camera on it and opens a detail
 * bubble through LocusUIActivityPlugin. A non-null mLocateTask means a request is pending. Every
 * ending path clears it and calls setLocateEndUI.
 */
package com.garbenor.waiqing.ui.locus;

import android.graphics.Point;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.locate.LocateReply;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

public class LocateUserActivityPlugin extends ActivityPlugin<XMapActivity>
	implements TabButtonClickActivityPlugin,
				BaseActivity.ActivityEventHandler,
				XMapActivity.OnMarkerClickPlugin, 
				View.OnClickListener {

	/**
	 * Supplies the current target. It is queried each time, so the target can change while a
	 * request is pending.
	 */
	public interface LocateUserInterface {
		public String getUserId_2();

		public String getUserName();
	}

	private LocateUserInterface mInterface;
	/**
	 * Non-null only while a locate request is pending. It blocks repeat clicks and gates the IM
	 * start and fail notices.
	 */
	private LocateTask mLocateTask;
	/**
	 * At most one marker exists. It outlives the request, so later failures show the "newly"
	 * message instead of a plain failure.
	 */
	private XMarker mTaLocationMarker;

	public LocateUserActivityPlugin(LocateUserInterface inter) {
		mInterface = inter;
	}

	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		// The event's parameter, the user id passed in startLocate, is sent as the "uid" HTTP
		// field.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.LocusRealTimeLocate,
				new SimpleIdRunner(URLUtils.LocusRealTimeLocate).setIdHttpKey("uid"));
		TabButtonAdapter tba = activity.getTabButtonAdapter();
		if (tba != null) {
			tba.addItem(R.string.locus_ta_location, R.drawable.tab_btn_target);
		}
		// Registers this plugin for these event codes, so their results reach onHandleEventEnd.
		activity.registerActivityEventHandlerEx(WQEventCode.IM_Notice, this);
		activity.registerActivityEventHandlerEx(URLUtils.LocusTrack, this);
		activity.registerActivityEventHandlerEx(URLUtils.LocusRealTimeLocate, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes any pending timeout callback, so it cannot fire after the activity is gone.
		clearLocateTask();
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo tbi) {
		boolean bHandle = false;
		// The button is matched by its label string. For this button, true is returned even when a
		// locate is already running and the click is ignored.
		if (tbi.getId().equals(WUtils.getString(R.string.locus_ta_location))) {
			if (mLocateTask == null) {// 目前正在定位则点击无效
				setLocatingUI();
				startLocate();
			}
			bHandle = true;
		}
		return bHandle;
	}

	private void startLocate() {
		// The request is sent before the task exists. The task's constructor schedules the
		// 30-second timeout.
		mActivity.pushEventNoProgress(URLUtils.LocusRealTimeLocate, mInterface.getUserId_2());
		mLocateTask = new LocateTask(mInterface.getUserId_2(), mInterface.getUserName());
	}

	@Override
	public boolean onMarkerClicked(XMarker mark) {
		Object o = mark.getObject();
		// Only the live-location marker carries a LocateReply, so only it reopens the detail
		// bubble.
		if (o != null && o instanceof LocateReply) {
			selectTaLocationMarker();
		}
		return false;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {

		if (event.isEventCode(URLUtils.LocusRealTimeLocate)) {
			if (event.isSuccess()) {
				// Responses whose id no longer matches the current target are dropped.
				String id = event.findParam(String.class);
				if (TextUtils.equals(mInterface.getUserId_2(), id)) {
					JSONObject jo = event.findReturnParam(JSONObject.class);
					int code = WUtils.safeGetInt(jo, "error_code");
					// An error code above zero ends the request only when error_text is non-empty.
					// With empty text the task keeps waiting for an IM notice or the timeout.
					if (code > 0) {
						String text = WUtils.safeGetString(jo, "error_text");
						if (!TextUtils.isEmpty(text)) {
							clearLocateTask();
							setLocateEndUI();
							showGetTaLocationFailByLocateInfoDialog(text);
						}
					} else if (jo.has("lat")) {
						try {
							jo.put("uid", id);
							locateSuccess(new LocateReply(jo));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			int eventCode = event.getEventCode();
			if (eventCode == WQEventCode.IM_Notice) {
				IMNotice msg = event.findParam(IMNotice.class);
				if ("locatestart".equals(msg.mType)) {
					if (mLocateTask != null) {
						String id = msg.mFromId;
						if (TextUtils.equals(mInterface.getUserId_2(), id)) {// 是该用户
							// Restarts the timeout at 40 seconds from now.
							mLocateTask.setHasStartLocate();
							ToastManager.getInstance(mActivity).show(R.string.locus_ta_start_locating);
						}
					}
				} else if ("locatefail".equals(msg.mType)) {
					if (mLocateTask != null) {
						String id = msg.mFromId;
						if (TextUtils.equals(mInterface.getUserId_2(), id)) {// 是该用户
							clearLocateTask();
							setLocateEndUI();
							if (mTaLocationMarker == null) {
								// Without an earlier marker, sub-type "1" selects the no-locate
								// message and any other value selects the target-failed message.
								if ("1".equals(msg.mSubType)) {
									showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_by_no_locate));
								} else {
									showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_by_ta_fail));
								}
							} else {
								showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_newly,
										mInterface.getUserName()));
							}
						}
					}
				} else if ("locatereply".equals(msg.mType)) {
					try {
						LocateReply lr = new LocateReply(new JSONObject(msg.mContent));
						if (TextUtils.equals(mInterface.getUserId_2(), lr.getId())) {
							locateSuccess(lr);
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * The task is cleared first, which cancels the timeout. The marker is set before it is
	 * selected, because selectTaLocationMarker reads mTaLocationMarker.
	 */
	protected void locateSuccess(LocateReply lr) {
		clearLocateTask();
		setLocateEndUI();
		setTaLocationMarker(lr);
		selectTaLocationMarker();
	}

	protected void showGetTaLocationFailByLocateInfoDialog(String message) {
		mActivity.showYesNoDialog(mActivity.getString(R.string.ok), null, message, 0,
				mActivity.getString(R.string.locus_get_ta_location_fail),
				null);
	}

	protected void clearLocateTask() {
		if (mLocateTask != null) {
			mLocateTask.clear();
			mLocateTask = null;
		}
	}

	/**
	 * Replaces any previous marker, so at most one live-location marker exists.
	 */
	public void setTaLocationMarker(LocateReply lr) {
		if (mTaLocationMarker != null) {
			mTaLocationMarker.remove();
		}

		// A location_type of "5" swaps in the track_map_his_false and track_map_dot_false images.
		boolean bMock = String.valueOf(5).equals(lr.location_type);
		View v = SystemUtils.inflate(mActivity, R.layout.locus_marker_ta_location);
		ImageView iv = (ImageView) v.findViewById(R.id.iv);
		ImageView ivDot = (ImageView) v.findViewById(R.id.ivDot);
		if (bMock) {
			iv.setImageResource(R.drawable.track_map_his_false);
			ivDot.setImageResource(R.drawable.track_map_dot_false);
		}

		mTaLocationMarker = mActivity.getMap().addMarker(new XMarkerOptions().position(new XLatLng(lr.lat, lr.lng)).icon(XBitmapDescriptorFactory.fromView(v)));
		mTaLocationMarker.setObject(lr);
		// Centres on the new position and keeps the current zoom level.
		mActivity.getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(lr.lat, lr.lng), mActivity.getMap().getCameraPosition().getZoom()));

		// Draws a circle whose radius comes from the reported accuracy.
		getLocusUIActivityPlugin().setDetailCircle(new XLatLng(lr.lat, lr.lng), lr.acc);
	}

	/**
	 * Does nothing until a marker exists. The bubble's text and position come from the LocateReply
	 * stored on the marker.
	 */
	protected void selectTaLocationMarker() {
		if (mTaLocationMarker != null) {
			LocateReply lr = (LocateReply) mTaLocationMarker.getObject();
			View v = SystemUtils.inflate(mActivity, R.layout.locus_line_detail);
			TextView tvInfo = (TextView) v.findViewById(R.id.tvTime);
			View viewArrow = v.findViewById(R.id.ivArrow);
			v.findViewById(R.id.ivDetailClose).setOnClickListener(this);

			tvInfo.setText(getLocationDesc(lr.location, lr.acc));

			Point p = mActivity.getMap().getProjection().toScreenLocation(new XLatLng(lr.lat, lr.lng));
			// Moves the bubble left by half the returned width and up by 60dp plus its measured
			// height, so it sits centred above the point. For example, a width of 200px shifts it
			// 100px left; 60dp at density 2 (120px) plus an 80px height gives a Y offset of -200.
			int iViewWidth = getLocusUIActivityPlugin().calculateLocusDetailOffset(v, p);
			getLocusUIActivityPlugin().setLocusDetailXOffset(getLocusUIActivityPlugin().getLocusDetailXOffset() - iViewWidth / 2);
			getLocusUIActivityPlugin().setLocusDetailYOffset(-(WUtils.dipToPixel(60) + v.getMeasuredHeight()));
			p.x -= iViewWidth / 2;
			p.y += getLocusUIActivityPlugin().getLocusDetailYOffset();
			getLocusUIActivityPlugin().setDetailView(v, p, mTaLocationMarker);

			// The arrow's left padding is passed to the show animation.
			getLocusUIActivityPlugin().animateShowDetailView(viewArrow.getPaddingLeft());

			getLocusUIActivityPlugin().setDetailCircle(new XLatLng(lr.lat, lr.lng), lr.acc);
		}
	}

	private LocusUIActivityPlugin getLocusUIActivityPlugin() {
		return LocusUIActivityPlugin.get(mActivity);
	}

	/**
	 * A null or empty location shows the unknow string. A non-zero accuracy is truncated to an int
	 * and appended in gray, so 35.7 becomes "35" in the locus_range text.
	 */
	protected SpannableStringBuilder getLocationDesc(String location, float accuracy) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (TextUtils.isEmpty(location)) {
			ssb.append(WUtils.getString(R.string.unknow));
		} else {
			ssb.append(XLocationManager.modificationLocationDescNearby(location));
		}
		if (accuracy != 0) {
			int index = ssb.length();
			ssb.append(WUtils.getString(R.string.locus_range, String.valueOf((int) accuracy)));
			// The gray span covers only the appended range text, from the old length to the new
			// end.
			ssb.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray)), index, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivDetailClose) {
			getLocusUIActivityPlugin().clearDetailView();
		}
	}

	/**
	 * Built once on first use and afterwards only shown or hidden.
	 */
	private View mLocatingView;

	public void setLocatingUI() {
		if (mLocatingView == null) {
			LinearLayout ll = new LinearLayout(mActivity);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setBackgroundResource(R.drawable.track_btn_locating_bg);
			ll.setGravity(Gravity.CENTER);
			ProgressBar pb = new ProgressBar(mActivity);
			pb.setIndeterminate(true);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WUtils.dipToPixel(13), WUtils.dipToPixel(13));
			lp.rightMargin = WUtils.dipToPixel(2);
			ll.addView(pb, lp);
			TextView tv = new TextView(mActivity);
			tv.setGravity(Gravity.CENTER);
			tv.setText(R.string.locus_locating_bar);
			SystemUtils.setTextColorResId(tv, R.color.normal_black);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			ll.addView(tv);
			int iTabBottom = WUtils.getViewBottom(mActivity, mActivity.getMapView());
			FrameLayout.LayoutParams wrapLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			wrapLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			// Sits 10dp above the value WUtils.getViewBottom gives for the map view, centred
			// horizontally.
			wrapLp.bottomMargin = WUtils.dipToPixel(10) + iTabBottom;
			mActivity.addContentView(ll, wrapLp);
			mLocatingView = ll;
		} else {
			mLocatingView.setVisibility(View.VISIBLE);
		}
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		if (tba != null) {
			// Disables the locate tab until setLocateEndUI runs again.
			tba.setEnableItem(R.string.locus_ta_location, false);
		}
	}

	/**
	 * If the bar was never built, this only re-enables the tab button.
	 */
	public void setLocateEndUI() {
		if (mLocatingView != null) {
			mLocatingView.setVisibility(View.GONE);
		}
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		if (tba != null) {
			tba.setEnableItem(R.string.locus_ta_location, true);
		}
	}

	/**
	 * The timeout for one request, posted on the main-thread handler. The user id and name are
	 * captured when the request starts.
	 */
	private class LocateTask implements Runnable {

		String mUserId;
		String mUserName;
		boolean mHasStartLocate;

		public LocateTask(String userId, String name) {
			mUserId = userId;
			mUserName = name;

			// Removing before posting keeps at most one pending run of this task.
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
			XApplication.getApplication().getMainThreadHandler().postDelayed(this, 30 * 1000);
		}

		public void setHasStartLocate() {
			mHasStartLocate = true;
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
			// Replaces the 30-second timeout with 40 seconds counted from the start notice.
			XApplication.getApplication().getMainThreadHandler().postDelayed(this, 40 * 1000);
		}

		public void clear() {
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
		}

		@Override
		public void run() {
			// clearLocateTask also nulls mLocateTask, so a late response no longer finds a pending
			// request for the start and fail notices.
			clearLocateTask();
			setLocateEndUI();
			// The failure is told only if the target user has not changed since the request.
			if (mInterface.getUserId_2().equals(mUserId)) {
				// Without a marker, a reported start selects can_not_get_ta_location and no start
				// selects the by_ta_not_exist message, both with the name captured at request
				// time. With an existing marker, the "newly" message uses the current name.
				if (mTaLocationMarker == null) {
					if (mHasStartLocate) {
						showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location, mUserName));
					} else {
						showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_by_ta_not_exist, mUserName));
					}
				} else {
					showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_newly, mInterface.getUserName()));
				}
			}
		}
	}

}
