/*
 * Gathers static helpers shared by the app's screens, with no state of its own: converting between
 * locations, JSON objects, string maps and HTTP parameter strings; formatting times, durations,
 * prices and unread counts; reading flags and ids from an activity's launch intent; building call,
 * message and copy menus and dialogs; adjusting view layout, padding and backgrounds; and probing
 * device state such as Wi-Fi, auto-start permission and the top task. Many helpers reach resources
 * through the XApplication singleton instead of a passed context. Several pairs share keys so
 * their output can be read back: locationToMapValues, putLocationValues and mapValuesToLocation
 * use one key set, buildChooseBundle writes the extras that isChoose and isMultiChoose read, and
 * booleanToHttpValue writes the "1"/"0" that httpValueToBoolean reads.
 */
package com.garbenor.waiqing.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.sefford.circularprogressdrawable.CircularProgressDrawable;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.BootCompletedReceiver;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.DialogActivity;
import com.garbenor.waiqing.activity.UserDirectlyLeaderActivity;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.activity.fun.FindSourceInterface;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.ListItemPhotoAdapter;
import com.garbenor.waiqing.adapter.SquarePhotoAdapter;
import com.garbenor.im.IMNotice;
import com.garbenor.waiqing.locate.BatteryManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.ui.ChooseUserFilter;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.ListPhotoGridItemClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.ListPhotoHListViewItemClickListener;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.a.voice.Voice;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class WUtils {

	/**
	 * Treats the range as not chosen when either end is 0 or the end is Long.MAX_VALUE; for
	 * example (1000, Long.MAX_VALUE) and (0, 5000) both return true, while (1000, 5000) returns
	 * false.
	 */
	public static boolean hasNoChooseStartOrEndTime(long startTime,
			long endTime) {
		if (startTime == 0 || endTime == 0 || endTime == Long.MAX_VALUE)
			return true;
		else
			return false;
	}

	/**
	 * Destroys the embedded activity with this id, then uses reflection on LocalActivityManager's
	 * private mActivities map and mActivityArray list to remove its record from both, so no entry
	 * under that id is left behind. The result is true whenever the group has a local activity
	 * manager, even if the reflective cleanup fails; reflection errors are printed and swallowed.
	 */
	public static boolean destroy(ActivityGroup activityGroup, String id) {
		boolean bDestroyed = false;
		LocalActivityManager activityManager = activityGroup
				.getLocalActivityManager();
		if (activityManager != null) {
			bDestroyed = true;
			// Passing false destroys the activity without asking it to finish first.
			activityManager.destroyActivity(id, false);
			Field mActivitiesField;
			try {
				mActivitiesField = LocalActivityManager.class
						.getDeclaredField("mActivities");
				if (mActivitiesField != null) {
					mActivitiesField.setAccessible(true);
					@SuppressWarnings("unchecked")
					Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField
							.get(activityManager);
					if (mActivities != null) {
						mActivities.remove(id);
					}
					Field mActivityArrayField = LocalActivityManager.class
							.getDeclaredField("mActivityArray");
					if (mActivityArrayField != null) {
						mActivityArrayField.setAccessible(true);
						@SuppressWarnings("unchecked")
						ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField
								.get(activityManager);
						if (mActivityArray != null) {
							Field idField;
							// Each record's private id field is read reflectively; the loop breaks
							// right after removing the match, so iteration never continues over
							// the list it has just changed.
							for (Object record : mActivityArray) {
								idField = record.getClass().getDeclaredField(
										"id");
								if (idField != null) {
									idField.setAccessible(true);
									String _id = (String) idField.get(record);
									if (id.equals(_id)) {
										mActivityArray.remove(record);
										break;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bDestroyed;
	}

	/**
	 * Uses the default of finishing the activity once the user confirms.
	 */
	public static void showNoDownloadDialog(final BaseActivity ba, String name) {
		showNoDownloadDialog(ba, name, true);
	}

	/**
	 * Shows a one-button dialog naming the item that is not downloaded for offline use; with
	 * bFinish set, clicking the button finishes the activity, otherwise the click only closes the
	 * dialog path.
	 */
	public static void showNoDownloadDialog(final BaseActivity ba,
			String name, final boolean bFinish) {
		ba.showYesNoDialog(R.string.ok, 0,
				ba.getString(R.string.offline_dialog_no_download, name),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (bFinish)
							ba.finish();
					}
				});
	}

	public static void showSaveOfflineSuccessDialog(BaseActivity ba,
			DialogInterface.OnClickListener listener) {
		// The save-success dialog is made non-cancelable, so the back key cannot dismiss it and
		// the user leaves through the button that runs listener.
		Dialog d = ba.showYesNoDialog(R.string.ok, 0,
				R.string.offline_dialog_save_success_content,
				R.string.offline_dialog_save_success_title, listener);
		d.setCancelable(false);
	}

	/**
	 * Resolves strings against the application context, so these work from code that holds no
	 * activity.
	 */
	public static String getString(int resId) {
		return XApplication.getApplication().getString(resId);
	}

	public static String getString(int resId, Object... formatArgs) {
		return XApplication.getApplication().getString(resId, formatArgs);
	}

	public static int getColor(int resId) {
		return XApplication.getApplication().getResources().getColor(resId);
	}

	/**
	 * Does nothing when the id is not present in the activity's layout; showView behaves the same
	 * way.
	 */
	public static void hideView(Activity activity, int resId) {
		View v = activity.findViewById(resId);
		if (v != null)
			v.setVisibility(View.GONE);
	}

	public static void showView(Activity activity, int resId) {
		View v = activity.findViewById(resId);
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}

	/**
	 * Each margin setter casts the view's existing layout params to MarginLayoutParams, so the
	 * view must already have params of that kind, and calls setLayoutParams only when the value
	 * changes, avoiding a needless layout pass.
	 */
	public static void setViewMarginLeft(View v, int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v
				.getLayoutParams();
		if (lp.leftMargin != margin) {
			lp.leftMargin = margin;
			v.setLayoutParams(lp);
		}
	}

	public static void setViewMarginRight(View v, int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v
				.getLayoutParams();
		if (lp.rightMargin != margin) {
			lp.rightMargin = margin;
			v.setLayoutParams(lp);
		}
	}

	public static void setViewMarginTop(View v, int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v
				.getLayoutParams();
		if (lp.topMargin != margin) {
			lp.topMargin = margin;
			v.setLayoutParams(lp);
		}
	}

	/**
	 * The size setters follow the same pattern on plain LayoutParams; the view must already carry
	 * layout params, since lp is read without a null check.
	 */
	public static void setViewLayoutParamsHeight(View v, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}

	public static void setViewLayoutParamsWidth(View v, int width) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp.width != width) {
			lp.width = width;
			v.setLayoutParams(lp);
		}
	}

	public static void setViewLayoutParamsSize(View v, int width, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp.width != width || lp.height != height) {
			lp.width = width;
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}

	/**
	 * Makes a new map holding copy() of each non-null DataContext from the finder's current
	 * results; keys whose value is null are left out of the copy.
	 */
	public static HashMap<String, DataContext> copyResults(FindSourceInterface fs) {
		HashMap<String, DataContext> oldResults = fs.getMapDataContext();
		HashMap<String, DataContext> tempResults = new HashMap<String, DataContext>();
		for (Map.Entry<String, DataContext> e : oldResults.entrySet()) {
			DataContext dc = e.getValue();
			if (dc != null) {
				tempResults.put(e.getKey(), dc.copy());
			}
		}
		return tempResults;
	}

	public static boolean isFindResultsEquals(HashMap<String, DataContext> resultA,
			HashMap<String, DataContext> resultB) {
		// True when both maps are null, or when resultA is non-null and equal to resultB under
		// HashMap.equals, which compares entries through DataContext.equals; a null resultA with a
		// non-null resultB gives false.
		return (resultA == null && resultB == null)
				|| (resultA == null ? false : resultA == null ? false
						: resultA.equals(resultB));
	}
	
	public static String timeStampToHttpParam(long time){
		// Converts the millisecond timestamp to seconds before formatting it with the
		// year-month-day pattern returned by DateFormatUtils.getDirectYMd.
		return DateFormatUtils.format(time/1000, DateFormatUtils.getDirectYMd());
	}

	/**
	 * Measures with UNSPECIFIED specs so the view takes its own wanted size, lays it out at the
	 * origin, and returns its drawing cache; the bitmap belongs to the view's cache rather than
	 * being a separate copy.
	 */
	public static Bitmap getViewBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * Both offsets come from global visible rects, so only the on-screen parts count; the result
	 * is how far view's top lies below relative's top.
	 */
	public static int getViewTop(View view, View relative) {
		Rect rParent = new Rect();
		relative.getGlobalVisibleRect(rParent);
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		return r.top - rParent.top;
	}

	/**
	 * Measures against the activity's content view, giving the gap between view's bottom edge and
	 * the bottom of the content area.
	 */
	public static int getViewBottom(Activity activity, View view) {
		return getViewBottom(view,
				activity.findViewById(android.R.id.content));
	}

	/**
	 * Positive when view ends above relative's bottom edge; for example a relative bottom of 1200
	 * and a view bottom of 900 give 300.
	 */
	public static int getViewBottom(View view, View relative) {
		Rect rParent = new Rect();
		relative.getGlobalVisibleRect(rParent);
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		return rParent.bottom - r.bottom;
	}

	/**
	 * Returns the location_type code as a string: "5" for a mock location, checked first whatever
	 * its provider, "3" for the gps provider, "2" for network, and "1" for any other provider.
	 */
	public static String getLocationTypeHttpParam(XLocation location) {
		String s;
		if (XLocationManager.isMockLocation(location)) {
			s = String.valueOf(5);
		} else {
			String provider = location.getProvider();
			if ("gps".equals(provider)) {// gps
				s = String.valueOf(3);
			} else if ("network".equals(provider)) {// lbs
				s = String.valueOf(2);
			} else {
				s = String.valueOf(1);
			}
		}
		return s;
	}

	/**
	 * Appends each comma-separated part without trimming; a null ids adds nothing, but an empty
	 * string adds one empty entry because split returns a single empty element for it.
	 */
	public static void userIdsToList(List<String> list, String ids) {
		if (ids != null) {
			String[] arrIds = ids.split(",");
			if (arrIds != null) {
				for (String id : arrIds) {
					list.add(id);
				}
			}
		}
	}

	/**
	 * Inflates layoutId into a focusable popup with a transparent background and the
	 * popup_animtion style; the caller still has to show it.
	 */
	public static PopupWindow createPopupWindow(Context context, int layoutId,
			int width, int height) {
		View view = SystemUtils.inflate(context, layoutId);
		PopupWindow pw = new PopupWindow(view, width, height);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		pw.setAnimationStyle(R.style.popup_animtion);
		return pw;
	}

	public static void showClickMobileDialog(final Activity activity,
			final String phone) {
		// A null or empty phone builds no menu at all; otherwise item 1 dials the number and item
		// 2 opens a message composer for it.
		if (!TextUtils.isEmpty(phone)) {
			new MenuFactory.Builder(activity)
					.addMenu(
							new Menu(1, activity.getString(
									R.string.common_phone_cellphone, phone)))
					.addMenu(
							new Menu(2, activity.getString(
									R.string.common_sendmessage_cellphone,
									phone)))
					.setOnMenuClickListener(new OnMenuClickListener() {

						@Override
						public void onMenuClicked(Dialog dialog, Menu menu) {
							if (menu.getId() == 1) {
								SystemUtils.callPhone(activity, phone);
							}	else if (menu.getId() == 2) {
								WUtils.sendShortMessage(activity, phone);
							}
						}
					}).build();
		}
	}

	public static void showClickContactDialog(final Activity activity,
			final String uid, final String phone) {
		// Same menu shape as showClickMobileDialog, but item 2 opens UserDirectlyLeaderActivity
		// for uid, and its label joins the contact and leader-title strings.
		if (!TextUtils.isEmpty(phone)) {
			new MenuFactory.Builder(activity)
					.addMenu(
							new Menu(1, activity.getString(
									R.string.common_phone_cellphone, phone)))
					.addMenu(
							new Menu(2, getString(R.string.contact)
									+ getString(R.string.user_directly_leader_title)))
					.setOnMenuClickListener(new OnMenuClickListener() {

						@Override
						public void onMenuClicked(Dialog dialog, Menu menu) {
							if (menu.getId() == 1) {
								SystemUtils.callPhone(activity, phone);
							} else if (menu.getId() == 2) {
								UserDirectlyLeaderActivity.launch(activity, uid);
							}
						}
					}).build();
		}
	}

	/**
	 * Uses ACTION_SENDTO with an smsto: URI so only messaging apps receive it; any failure to
	 * start, such as no matching app, is printed and ignored.
	 */
	public static void sendShortMessage(Activity activity, String phone) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:" + phone));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showClickPhoneDialog(final Activity activity,
			final String phone) {
		// A one-item variant that only dials; an empty phone again builds nothing.
		if (!TextUtils.isEmpty(phone)) {
			new MenuFactory.Builder(activity)
					.addMenu(
							new Menu(1, activity.getString(
									R.string.common_phone_cellphone, phone)))
					.setOnMenuClickListener(new OnMenuClickListener() {

						@Override
						public void onMenuClicked(Dialog dialog, Menu menu) {
							if (menu.getId() == 1) {
								SystemUtils.callPhone(activity, phone);
							}
						}
					}).build();
		}
	}

	public static void showClickMessageDialog(final Activity activity,
			final String uid, final String uName, final String phone) {
		// Unlike the other menus this one is built even when phone is empty; item 1 opens an
		// in-app chat with uid and uName, item 2 dials phone and item 3 opens a message composer.
		new MenuFactory.Builder(activity)
				.addMenu(new Menu(1, R.string.internal_communication))
				.addMenu(new Menu(2, R.string.phone_communication))
				.addMenu(new Menu(3, R.string.send_short_message))
				.setOnMenuClickListener(new OnMenuClickListener() {

					@Override
					public void onMenuClicked(Dialog dialog, Menu menu) {
						switch (menu.getId()) {
						case 1:
							ActivityType.launchChatActivity(activity,
									1, uid, uName);
							break;
						case 2:
							SystemUtils.callPhone(activity, phone);
							break;
						case 3:
							sendShortMessage(activity, phone);
							break;
						}
					}
				}).build();
	}

	public static void checkGPS(BaseActivity activity) {
	}

	/**
	 * Reports whether the Wi-Fi radio is switched on, not whether it is connected;
	 * locationToMapValues uses SystemUtils.isWifi for the connected state.
	 */
	public static boolean isWifiEnabled() {
		WifiManager wifiManager = (WifiManager) WQApplication.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Reads the persisted servertype preference, defaulting to 0 when it was never stored.
	 */
	public static int getServerType() {
		return SharedPreferenceDefine.getIntValue("servertype", 0);
	}

	public static boolean isOverOneMonth(long time) {
		// time is in seconds; only a gap larger than 30 days (2,592,000 s) returns true, so
		// exactly 30 days gives false.
		long diffence = System.currentTimeMillis() / 1000 - time;
		if (30 * 24 * 60 * 60 < diffence)
			return true;
		else
			return false;
	}

	public static void updateUnreadUI(TextView tvUnread, View ivUnread,
			String funId) {
		// Reads the unread value WQApplication keeps for funId and renders it with the int
		// overload below.
		int unread = WQApplication.getFunctionUnread(funId);
		updateUnreadUI(tvUnread, ivUnread, unread);
	}

	/**
	 * The sign of unread selects the display: a positive count is shown as a number, 0 hides both
	 * views, -1 hides the number and shows ivUnread, and any other negative n shows |n| - 1. For
	 * example -5 shows 4 and -101 shows 99+; counts above 99 become 99+ in both number branches.
	 * ivUnread may be null.
	 */
	public static void updateUnreadUI(TextView tvUnread, View ivUnread,
			int unread) {
		if (unread > 0) {
			tvUnread.setVisibility(View.VISIBLE);
			if (unread > 99) {
				tvUnread.setText("99+");
			} else {
				tvUnread.setText(String.valueOf(unread));
			}
			if (ivUnread != null)
				ivUnread.setVisibility(View.GONE);
		} else if (unread == 0) {
			tvUnread.setVisibility(View.GONE);
			if (ivUnread != null)
				ivUnread.setVisibility(View.GONE);
		} else if (unread == -1) {
			tvUnread.setVisibility(View.GONE);
			if (ivUnread != null)
				ivUnread.setVisibility(View.VISIBLE);
		} else {
			tvUnread.setVisibility(View.VISIBLE);
			// An input of -2 maps to a shown 0, so this branch can display a zero count, which the
			// 0 case cannot.
			int count = Math.abs(unread) - 1;
			if (count > 99) {
				tvUnread.setText("99+");
			} else {
				tvUnread.setText(String.valueOf(count));
			}
			if (ivUnread != null)
				ivUnread.setVisibility(View.GONE);
		}
	}

	public static void updateUnreadUI(TabButtonAdapter tabadapter, String id,
			String funId) {
		// Stores the function's unread value on the tab found for id and asks the adapter to
		// redraw; a missing tab is skipped by the null check in the overload below.
		updateUnreadUI(tabadapter.findTabButtonInfo(id), funId);
		tabadapter.notifyDataSetChanged();
	}

	public static TabButtonAdapter.TabButtonInfo updateUnreadUI(TabButtonAdapter.TabButtonInfo buttoninfo,
			String funId) {
		// Returns the same info object, which may be null, after storing the unread value on it.
		if (buttoninfo != null) {
			int unread = WQApplication.getFunctionUnread(funId);
			buttoninfo.setmNureadUnbmer(unread);
		}
		return buttoninfo;
	}

	public static float calculateLocationDistance(double lat1, double lng1,
			double lat2, double lng2) {
		float[] results = new float[1];
		// Location.distanceBetween writes the distance in meters into results[0]; the one-element
		// array is all this overload needs.
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	public static double calculatePointDistance(Point p1, Point p2) {
		// Plain Euclidean distance in the points' own units; for (0,0) and (3,4) it is 5.
		return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
	}

	public static double calculatePointDistance(PointF p1, PointF p2) {
		return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
	}

	public static boolean isDeleteError(Exception e) {
		// Recognizes error id 11000 on an XHttpException; any other exception type or id, or a
		// null e, gives false.
		if (e != null && e instanceof XHttpException) {
			XHttpException xe = (XHttpException) e;
			if (xe.getErrorId() == 11000)
				return true;
		}
		return false;
	}

	public static SpannableStringBuilder getLocationDescCheckMock(
			XLocation location) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// For a mock location the text starts with the sham_location label and a colon, colored
		// red; the red span ends there because it is EXCLUSIVE_EXCLUSIVE, so the description
		// appended next keeps the default color. The result may be empty.
		if (XLocationManager.isMockLocation(location)) {
			ssb.append(getString(R.string.sham_location)).append(":");
			ssb.setSpan(
					new ForegroundColorSpan(XApplication.getApplication()
							.getResources().getColor(R.color.red)), 0,
							ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		String desc = XLocationManager.getLocationDesc(location);
		if (!TextUtils.isEmpty(desc)) {
			ssb.append(desc);
		}
		return ssb;
	}

	/**
	 * Tries the developer-settings action first and falls back to the main settings screen when
	 * that cannot be started; a failure of the fallback is ignored. FLAG_ACTIVITY_NEW_TASK stays
	 * set for the fallback because the same intent is reused.
	 */
	public static void launchDevelopmentSetttings(Activity activity) {
		Intent intent = new Intent();
		intent.setAction("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				activity.startActivity(intent);
			} catch (Exception e1) {
			}
		} catch (Exception e) {
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				activity.startActivity(intent);
			} catch (Exception e1) {
			}
		}
	}

	public static void showMockLocationDialog(final BaseActivity activity) {
		activity.showYesNoDialog(R.string.go_setup, R.string.ok,
				R.string.dialog_mock_location_msg,
				R.string.dialog_mock_location_title,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button, labeled go_setup, opens the development
						// settings screen.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							launchDevelopmentSetttings(activity);
						}
					}
				});
	}

	/**
	 * Copies the same fourteen keys that locationToMapValues writes from a Propertys store into
	 * to, storing whatever getStringValue returns for each key.
	 */
	public static void putLocationValues(HashMap<String, String> to,
			Propertys from) {
		to.put("lng", from.getStringValue("lng"));
		to.put("lat", from.getStringValue("lat"));
		to.put("location", from.getStringValue("location"));
		to.put("location_type", from.getStringValue("location_type"));
		to.put("acc", from.getStringValue("acc"));
		to.put("bear", from.getStringValue("bear"));
		to.put("loc_time", from.getStringValue("loc_time"));
		to.put("speed", from.getStringValue("speed"));
		to.put("altitude", from.getStringValue("altitude"));

		to.put("wifi_open", from.getStringValue("wifi_open"));
		to.put("wifi_connect", from.getStringValue("wifi_connect"));
		to.put("gps_open", from.getStringValue("gps_open"));
		to.put("data_open", from.getStringValue("data_open"));
		to.put("power", from.getStringValue("power"));
	}

	public static HashMap<String, String> locationToMapValues(
			XLocation location, HashMap<String, String> mapValues) {
		// A null map is replaced by a new one, and a null location leaves the map untouched.
		// loc_time is stored in seconds, dropping milliseconds, and each device-state flag is "1"
		// or "0".
		if (mapValues == null)
			mapValues = new HashMap<String, String>();
		if (location != null) {
			mapValues.put("lng", String.valueOf(location.getLongitude()));
			mapValues.put("lat", String.valueOf(location.getLatitude()));
			mapValues.put("location",
					XLocationManager.getLocationDesc(location));
			mapValues.put("location_type", getLocationTypeHttpParam(location));
			mapValues.put("acc", String.valueOf(location.getAccuracy()));
			mapValues.put("bear", String.valueOf(location.getBearing()));
			mapValues.put("loc_time",
					String.valueOf(location.getTime() / 1000));
			mapValues.put("speed", String.valueOf(location.getSpeed()));
			mapValues.put("altitude", String.valueOf(location.getAltitude()));

			// These device-state keys describe the phone at the moment of this call, not when the
			// fix was taken.
			mapValues.put("wifi_open", isWifiEnabled() ? "1" : "0");
			mapValues.put(
					"wifi_connect",
					SystemUtils.isWifi(XApplication.getApplication()) ? "1"
							: "0");
			mapValues.put(
					"gps_open",
					SystemUtils.isGPSEnable(XApplication.getApplication()) ? "1"
							: "0");
			mapValues.put("data_open",
					SystemUtils.isDataOpen(XApplication.getApplication()) ? "1"
							: "0");
			mapValues.put("power",
					String.valueOf(BatteryManager.getCurrentBatteryLevel()));
		}
		return mapValues;
	}
	/**
	 * Rebuilds a location from the keys written above; mapValues must not be null. Only
	 * location_type "3" creates a gps location, so every other code, the mock code 5 included,
	 * becomes lbs. Missing or malformed numbers parse to 0, loc_time is multiplied back to
	 * milliseconds, and the device-state keys are not read.
	 */
	public static XLocation mapValuesToLocation(HashMap<String, String> mapValues) {
		XLocation l = XMap.getLocateCreator().createLocation(
				String.valueOf(3).equals(mapValues.get("location_type")) ? "gps" : "lbs");
		l.setLatitude(safeParseDouble(mapValues.get("lat")));
		l.setLongitude(safeParseDouble(mapValues.get("lng")));
		XLocationManager.addLocationDesc(l, mapValues.get("location"));
		l.setAccuracy(safeParseFloat(mapValues.get("acc")));
		l.setBearing(safeParseFloat(mapValues.get("bear")));
		l.setTime(SystemUtils.safeParseLong(mapValues.get("loc_time")) * 1000);
		l.setSpeed(safeParseFloat(mapValues.get("speed")));
		l.setAltitude(safeParseFloat(mapValues.get("altitude")));
		return l;
	}

	/**
	 * Returns 0 for null or malformed input instead of throwing; safeParseFloat does the same.
	 */
	public static double safeParseDouble(String d) {
		double d1 = 0f;
		try {
			d1 = Double.parseDouble(d);
		} catch (Exception e) {
		}
		return d1;
	}

	public static int safeParseColor(String color) {
		return safeParseColor(color, 0);
	}

	/**
	 * Accepts any format Color.parseColor does, such as #RRGGBB; on failure defColor is returned,
	 * which is 0, fully transparent, in the one-argument form.
	 */
	public static int safeParseColor(String color, int defColor) {
		try {
			defColor = Color.parseColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defColor;
	}

	public static float safeParseFloat(String f) {
		float f1 = 0f;
		try {
			f1 = Float.parseFloat(f);
		} catch (Exception e) {
		}
		return f1;
	}

	/**
	 * Joins getId() values with commas and cuts the trailing comma; ids a, b and c give "a,b,c",
	 * and an empty collection gives "".
	 */
	public static <T extends IDObject> String buildHttpIdsParam(
			Collection<T> objects) {
		StringBuffer sb = new StringBuffer();
		for (T ido : objects) {
			sb.append(ido.getId()).append(",");
		}
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}

	/**
	 * Builds ids and names side by side, so the i-th id and the i-th name come from the same
	 * object, and wraps the two comma-joined strings in a DataContext; an empty collection gives
	 * two empty strings.
	 */
	public static <T extends IDObject & VCardProvider.NameProtocol> DataContext buildIdAndNameFindResult(
			Collection<T> objects) {
		StringBuffer sb = new StringBuffer();
		StringBuffer sbName = new StringBuffer();
		for (T object : objects) {
			sb.append(object.getId()).append(",");
			sbName.append(object.getName()).append(",");
		}

		return new DataContext(sb.length() > 0 ? sb.substring(0,
				sb.length() - 1) : "", sbName.length() > 0 ? sbName.substring(
				0, sbName.length() - 1) : "");
	}

	/**
	 * Opens the package installer on the APK through a file URI; a missing file is only logged.
	 * FLAG_ACTIVITY_NEW_TASK is required when context is not an activity.
	 */
	public static void install(Context context, File file) {
		if ((file != null) && (file.exists())) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} else {
			logd("DEBUG", "wutils install apk ,file does not exist");
		}
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void loge(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * True when at least one activity can handle intent under MATCH_DEFAULT_ONLY, which only
	 * counts activities in CATEGORY_DEFAULT, the set that startActivity considers.
	 */
	public static boolean queryAppInfo(Intent intent, Context context) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfos.size() == 0) {
			return false;
		}

		return true;
	}

	// accepts seconds or milliseconds; values longer than 10 digits are treated as milliseconds
	public static long getDayZeroClockSecond(long tSecond) {
		long tLong = 0l;
		// For example 1700000000 has 10 digits and is read as seconds, while 1700000000000 has 13
		// and is read as milliseconds; either way the result is midnight of that day in seconds.
		if (String.valueOf(tSecond).length() > 10) {
			// The per-thread calendar from DateUtils is shared, so each call overwrites its time;
			// nothing here keeps a reference to it.
			Calendar cal = DateUtils.ThreadLocalCalendar.get();
			cal.setTimeInMillis(tSecond);
			setZeroClock(cal);
			tLong = cal.getTimeInMillis() / 1000;
		} else {
			Calendar cal = DateUtils.ThreadLocalCalendar.get();
			cal.setTimeInMillis(tSecond * 1000);
			setZeroClock(cal);
			tLong = cal.getTimeInMillis() / 1000;
		}
		return tLong;
	}

	/**
	 * Same truncation for an input already in milliseconds, and the result stays in milliseconds.
	 */
	public static long getDayZeroClockMillis(long millseconds) {
		Calendar cal = DateUtils.ThreadLocalCalendar.get();
		cal.setTimeInMillis(millseconds);
		setZeroClock(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * set the calendar to the start of its day
	 * 
	 * @param cal
	 */
	public static void setZeroClock(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * last second of the day, in seconds; 0 if milliseconds is 0
	 * 
	 * @param milliseconds
	 */
	public static long getDayLastSecond(long milliseconds) {
		long tLong = 0;
		if (milliseconds != 0l) {
			// Unlike the midnight helpers this builds a fresh Calendar on each call; dividing by
			// 1000 drops the 999 ms, so the result is the day's 23:59:59 in seconds.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(milliseconds);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			tLong = cal.getTimeInMillis() / 1000;
		}
		return tLong;
	}

	/**
	 * last millisecond of the day; 0 if milliseconds is 0
	 * 
	 * @param milliseconds
	 */
	public static long getDayLastMillis(long milliseconds) {
		long tLong = 0;
		if (milliseconds != 0l) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(milliseconds);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			tLong = cal.getTimeInMillis();
		}
		return tLong;
	}

	/**
	 * 获取XX小时XX分钟
	 * 
	 * @param duration
	 *            时长，单位 s
	 * @param bNewLine
	 *            是否换行
	 * @param bFenZhong
	 *            设为true表示调用出来的xx分钟, 否则为xx分
	 */
	public static String getDisTimeShow(long duration, boolean bNewLine,
			boolean bFenZhong) {
		String s;
		// Negative durations give an empty string. Under an hour, minutes are rounded down but
		// never shown as 0, so 30 s shows one minute. From an hour up, 3720 s gives 1 hour and 2
		// minutes, with a newline between them when bNewLine is set, while a whole 7200 s shows
		// only the hour part.
		if (duration < 0) {
			s = "";
		} else {
			long minute = duration / 60;
			if (minute >= 60) {
				long hour = minute / 60;
				minute = minute % 60;
				if (minute > 0) {
					s = new StringBuilder()
							.append(hour)
							.append(getString(R.string.hour))
							.append(bNewLine ? "\n" : "")
							.append(minute)
							.append(getString(bFenZhong ? R.string.fenzhong
									: R.string.fen)).toString();
				} else {
					s = new StringBuilder().append(hour)
							.append(getString(R.string.hour)).toString();
				}
			} else {
				if (minute == 0) {
					minute = 1;
				}
				s = new StringBuilder().append(minute)
						.append(getString(bFenZhong ? R.string.fenzhong : R.string.fen))
						.toString();
			}
		}
		return s;
	}

	/**
	 * 获取时间段
	 * 
	 * @param time_before
	 *            开始时间 单位 s
	 * @param time_after
	 *            结束时间 单位 s
	 */
	public static String getTimeQuantum(long time_before, long time_after) {
		String s;
		Context context = XApplication.getApplication();
		// Returns empty when either time is 0 or when the end is not after the start.
		if (time_before == 0 || time_after == 0) {
			s = "";
		} else {
			long interval = time_after - time_before;
			if (interval <= 0) {
				s = "";
			} else {
				// The gap is floored to whole minutes; anything under a minute is shown as 1
				// minute, and up to 60 minutes inclusive, so 3600 s shows 60 minutes rather than 1
				// hour.
				interval = interval / 60;// 分钟
				if (interval == 0) {
					s = 1 + context.getString(R.string.fenzhong);
				} else if (interval <= 60) {
					s = new StringBuilder().append(interval)
							.append(context.getString(R.string.fenzhong))
							.toString();
				} else {
					long hour = interval / 60;
					long minute = interval % 60;
					// Up to 24 hours inclusive shows hours plus any minutes; 5400 s gives 90
					// minutes, which is 1 hour 30 minutes.
					if (hour <= 24) {
						if (minute == 0) {
							s = new StringBuilder().append(hour)
									.append(context.getString(R.string.hour))
									.toString();
						} else {
							s = new StringBuilder().append(hour)
									.append(context.getString(R.string.hour))
									.append(minute)
									.append(context.getString(R.string.fenzhong))
									.toString();
						}
					} else {
						// Beyond 24 hours days are split off: 90000 s is 1500 minutes, 25 hours,
						// so 1 day 1 hour. When minutes are nonzero all three parts appear, even a
						// 0 hour part.
						long day = hour / 24;
						hour = hour % 24;
						if (minute == 0) {
							if (hour == 0) {
								s = new StringBuilder().append(day)
										.append(context.getString(R.string.day))
										.toString();
							} else {
								s = new StringBuilder()
										.append(day)
										.append(context
												.getString(R.string.day))
										.append(hour)
										.append(context
												.getString(R.string.hour))
										.toString();
							}
						} else {
							s = new StringBuilder()
									.append(day)
									.append(context.getString(R.string.day))
									.append(hour)
									.append(context.getString(R.string.hour))
									.append(minute)
									.append(context
											.getString(R.string.fenzhong))
									.toString();
						}
					}
				}
			}
		}
		return s;

	}

	/**
	 * Returns the rounded distance in meters as a string, or an empty string when any coordinate
	 * is exactly 0, which is taken as an unset location.
	 */
	public static String getLocationOffset(double lat1, double lng1,
			double lat2, double lng2) {
		String offset = "";
		if (lat1 != 0 && lng1 != 0 && lat2 != 0 && lng2 != 0) {
			offset = String.valueOf(Math.round((calculateLocationDistance(
					lat1, lng1, lat2, lng2))));
		}
		return offset;
	};

	/**
	 * Returns the event's IMNotice only when its mType equals type, else null; the event must
	 * carry an IMNotice, since notice is read without a null check.
	 */
	public static IMNotice filterIMNoticeEvent(String type, Event event) {
		IMNotice notice = event.findParam(IMNotice.class);
		if (!type.equals(notice.mType)) {
			notice = null;
		}
		return notice;
	}

	public static View addTextButtonInTitleLeft(RelativeLayout title,
			int textId) {
		return addTextButtonInTitleLeft(title, getString(textId));
	}

	/**
	 * Adds a text button aligned to the parent's left with a 7 dp left margin and 8 dp horizontal
	 * padding, using the titleright text layout; with a null title nothing is added and null is
	 * returned.
	 */
	public static View addTextButtonInTitleLeft(RelativeLayout title,
			String text) {
		TextView view;
		if (title != null) {
			Context context = title.getContext();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 0;
			lp.leftMargin = SystemUtils.dipToPixel(context, 7);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			view = (TextView) SystemUtils.inflate(context,
					R.layout.xlibrary_textview_titleright);
			view.setText(text);
			view.setBackgroundResource(R.drawable.selector_nav_btn_60h);
			view.setPadding(SystemUtils.dipToPixel(context, 8), 0,
					SystemUtils.dipToPixel(context, 8), 0);
			title.addView(view, lp);
		} else {
			view = null;
		}
		return view;
	}

	public static String formatPrice(String value, String format) {
		// Unparseable text is formatted as 0 through safeParseDouble, so formatPrice("abc") gives
		// "0.00".
		double d = safeParseDouble(value);
		return formatPrice(d, format);
	}

	/**
	 * A new DecimalFormat with the default locale's symbols is built each call; with "0.00", 3.456
	 * becomes "3.46" under DecimalFormat's default HALF_EVEN rounding.
	 */
	public static String formatPrice(double value, String format) {
		DecimalFormat df = new DecimalFormat(format);
		return df.format(value);
	}
	public static String formatPrice(double value) {
		return formatPrice(value, "0.00");
	}

	public static String formatPrice(String value) {
		return formatPrice(value, "0.00");
	}

	/**
	 * True for null, empty, or text made only of '0' and '.' characters such as "0.00"; any other
	 * character, a minus sign included, gives false, so "-0" is not counted as zero.
	 */
	public static boolean isZero(String value) {
		boolean b = true;
		if (!TextUtils.isEmpty(value)) {
			int l = value.length();
			for (int i = 0; i < l; i++) {
				char c = value.charAt(i);
				if (c != '0' && c != '.') {
					return false;
				}
			}
		}
		return b;
	}

	/**
	 * @param b
	 *            b 为null，则是否true，则为"1"，否则为"0"
	 */
	public static String booleanToHttpValue(Boolean b, boolean bDefault) {
		return b == null ? (bDefault ? "1" : "0") : (b ? "1" : "0");
	}

	public static String booleanToHttpValue(boolean b) {
		return b ? "1" : "0";
	}

	/**
	 * Only the exact string "1" reads as true; "true" gives false here, unlike safeGetBoolean.
	 */
	public static boolean httpValueToBoolean(String value) {
		return "1".equals(value);
	}

	/**
	 * Appends the offline label in parentheses to the current title text; calling it twice appends
	 * the label twice.
	 */
	public static void setOfflineTitle(TextView tvTitle) {
		tvTitle.setText(tvTitle.getText() + "("
				+ tvTitle.getContext().getString(R.string.offline) + ")");
	}

	/**
	 * Malformed or null json yields an empty array instead of an exception; safeToJsonObject does
	 * the same with an empty object.
	 */
	public static JSONArray safeToJsonArray(String json) {
		JSONArray array;
		try {
			array = new JSONArray(json);
		} catch (Exception e) {
			array = new JSONArray();
		}
		return array;
	}

	public static JSONObject safeToJsonObject(String json) {
		JSONObject object;
		try {
			object = new JSONObject(json);
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object;
	}

	public static JSONObject safePutMapToJsonObject(JSONObject jo,
			HashMap<String, String> values) {
		return JsonParseUtils.safePutMapToJsonObject(jo, values);
	}
	
	/**
	 * Adds only entries whose key is not yet in jo and whose value is not the literal string
	 * "null", so existing keys are never overwritten; the first put that throws ends the loop
	 * silently.
	 */
	public static void safePutMapToJsonObjectFilter(JSONObject jo,
			HashMap<String, String> values) {
		try {
			for (Map.Entry<String, String> e : values.entrySet()) {
				if (!"null".equals(e.getValue())&&!jo.has(e.getKey()))
					jo.put(e.getKey(), e.getValue());
			}
		} catch (Exception e2) {
		}
	}

	public static HashMap<String, String> safePutJsonObjectToMap(
			HashMap<String, String> values, JSONObject jo) {
		return JsonParseUtils.safePutJsonObjectToMap(values, jo);
	}

	/**
	 * Returns null for a missing or JSON-null key; otherwise getString, which turns numbers and
	 * booleans into text.
	 */
	public static String safeGetString(JSONObject jo, String key) {
		String s = null;
		try {
			if (!jo.isNull(key))
				s = jo.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Missing, null or unconvertible values all yield 0, so a stored 0 cannot be told apart from
	 * an absent key; safeGetDouble and safeGetLong follow the same rule.
	 */
	public static int safeGetInt(JSONObject jo, String key) {
		int i = 0;
		try {
			if (!jo.isNull(key))
				i = jo.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public static double safeGetDouble(JSONObject jo, String key) {
		double d = 0;
		try {
			if (!jo.isNull(key))
				d = jo.getDouble(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Only "1" and "true" count as true; a JSON boolean true also passes because getString renders
	 * it as "true".
	 */
	public static boolean safeGetBoolean(JSONObject jo, String key) {
		boolean b = false;
		try {
			if (!jo.isNull(key)) {
				String value = jo.getString(key);
				if ("1".equals(value) || "true".equals(value)) {
					b = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Falls back to an empty array whenever JsonParseUtils.getJSONArray throws.
	 */
	public static JSONArray safeGetJsonArray(JSONObject jo, String key) {
		JSONArray jsonArray;
		try {
			jsonArray = JsonParseUtils.getJSONArray(jo, key);
		} catch (Exception e) {
			e.printStackTrace();
			jsonArray = new JSONArray();
		}
		return jsonArray;
	}

	public static long safeGetLong(JSONObject jo, String key) {
		long l = 0;
		try {
			if (!jo.isNull(key))
				l = jo.getLong(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * Returns jo itself so calls can be chained; a failed put is printed and skipped.
	 */
	public static JSONObject safePut(JSONObject jo, String key, Object value) {
		try {
			jo.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Wraps the string map in a JSONObject so the same reflective builder as jsonToItem fills
	 * itemClazz; the result is null when building fails.
	 */
	public static <T> T valuesToItem(HashMap<String, String> values,
			Class<T> itemClazz) {
		JSONObject jo = new JSONObject(values);
		return jsonToItem(jo, itemClazz);
	}

	public static <T> T jsonToItem(JSONObject jo, Class<T> itemClazz) {
		T t;
		try {
			t = JsonParseUtils.buildObject(itemClazz, jo);
		} catch (Exception e) {
			e.printStackTrace();
			t = null;
		}
		return t;
	}

	public static boolean getBooleanValue(Boolean b) {
		return getBooleanValue(b, false);
	}

	public static boolean getBooleanValue(Boolean b, boolean bDefault) {
		return b != null ? b : bDefault;
	}

	/**
	 * These readers look up launch-intent extras: offline, multichoose, choose and find default to
	 * false, and view_type and plan_type default to 3.
	 */
	public static boolean isOfflineMode(Activity activity) {
		return activity.getIntent().getBooleanExtra("offline", false);
	}

	public static boolean isMultiChoose(Activity activity) {
		return activity.getIntent().getBooleanExtra("multichoose", false);
	}

	public static boolean isChoose(Activity activity) {
		return activity.getIntent().getBooleanExtra("choose", false);
	}

	public static boolean isFromFind(Activity activity) {
		return activity.getIntent().getBooleanExtra("find", false);
	}

	public static int getViewType(Activity activity) {
		return activity.getIntent().getIntExtra("view_type", 3);
	}

	public static int getPlanType(Activity activity) {
		return activity.getIntent().getIntExtra("plan_type", 3);
	}
	
	/**
	 * Returns the data extra only when it is a DataContext, otherwise null; buildDetailBundle
	 * writes the same key with any Serializable.
	 */
	public static DataContext getInputFindResult(Activity activity) {
		Serializable s = activity.getIntent().getSerializableExtra("data");
		return s != null && s instanceof DataContext ? (DataContext) s : null;

	}

	/**
	 * Casts the result extra without a type check, so a result of another type throws
	 * ClassCastException; data must not be null.
	 */
	public static DataContext getReturnFindResult(Intent data) {
		return (DataContext) data.getSerializableExtra("result");
	}

	public static String buildNoResultTextByTitle(TextView tvTitle) {
		return new StringBuilder().append(getString(R.string.no_result_prefix))
				.append(tvTitle.getText()).toString();
	}

	public static String buildNoResult(String text) {
		return new StringBuilder().append(getString(R.string.no_result_prefix))
				.append(text).toString();
	}

	/**
	 * Falls back to the activity's own fun id when no parent_fun_id extra is present.
	 */
	public static String getParentFunId(Activity activity) {
		String funId = activity.getIntent().getStringExtra("parent_fun_id");
		if (TextUtils.isEmpty(funId)) {
			funId = getFunId(activity);
		}
		return funId;
	}

	public static String getPartId(Activity activity) {
		String funId = null;
		Intent i = activity.getIntent();
		if (i != null) {
			funId = activity.getIntent().getStringExtra("part_id");
		}
		return funId;
	}

	/**
	 * When the intent lacks fun_id, derives it from the activity class and writes it back into the
	 * intent, so later calls, and getParentFunId, read it directly.
	 */
	public static String getFunId(Activity activity) {
		String funId = activity.getIntent().getStringExtra("fun_id");
		if (TextUtils.isEmpty(funId)) {
			funId = WQApplication.getFunIdByPackage(activity.getClass());
			activity.getIntent().putExtra("fun_id", funId);
		}
		return funId;
	}

	/**
	 * Reflects over each non-static field declared by the object's class and every superclass,
	 * putting the field name and raw value into the JSON. The subclass is visited first, so a
	 * superclass field of the same name overwrites it; values JSONObject rejects are printed and
	 * skipped.
	 */
	public static JSONObject itemToJsonObject(Object item) {
		JSONObject jo = new JSONObject();
		Field[] fs;
		for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
			fs = c.getDeclaredFields();
			if (fs != null) {
				for (Field f : fs) {
					if (!Modifier.isStatic(f.getModifiers())) {
						try {
							f.setAccessible(true);
							jo.put(f.getName(), f.get(item));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return jo;
	}

	public static String getActivityId(Intent i) {
		return getActivityId(i, true);
	}

	public static String getActivityId(Intent i, boolean justClsName) {
		String className;
		// An intent with an action is identified by that action; otherwise it must name an
		// explicit component, since getComponent() is read without a null check.
		if (TextUtils.isEmpty(i.getAction())) {
			if (justClsName) {
				className = i.getComponent().getClassName();
			} else {
				// Reuses a stored activity_id; if none exists, hashes a map of the class name plus
				// all extras and stores the hash back in the intent, so the same intent keeps the
				// same id and two intents with equal class and extras get equal ids.
				className = i.getStringExtra("activity_id");
				if (TextUtils.isEmpty(className)) {
					String clsName = i.getComponent().getClassName();
					Bundle b = i.getExtras();
					HashMap<String, Object> values = new HashMap<String, Object>();
					values.put("clsName", clsName);
					if (b != null) {
						for (String key : b.keySet()) {
							values.put(key, b.get(key));
						}
					}
					className = String.valueOf(values.hashCode());
					i.putExtra("activity_id", className);
				}
			}
		} else {
			className = i.getAction();
		}
		return className;
	}

	public static boolean isXiaoMi() {
		// Compares Build.MANUFACTURER exactly, so letter case matters.
		return Build.MANUFACTURER.equals("Xiaomi");
	}

	/**
	 * For version 6 opens the vendor auto-start screen by its action; otherwise opens this app's
	 * details page in system settings. Then posts a DialogActivity built from the
	 * home_common_miui_dialog strings to the main thread; if starting the screen throws, the
	 * dialog is skipped too.
	 */
	public static void launchXiaoMiAutoStart(Activity activity) {
		try {
			if (getMIUIVersiion() == 6) {
				Intent miuiIntent = new Intent();
				miuiIntent.setAction("miui.intent.action.OP_AUTO_START");
				activity.startActivity(miuiIntent);
			} else {
				Intent settingsIntent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
				settingsIntent.setData(Uri.parse("package:"
						+ activity.getPackageName()));
				activity.startActivity(settingsIntent);
			}
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					DialogActivity.show(
							WUtils.getString(R.string.home_common_miui_dialog_title),
							WUtils.getString(R.string.home_common_miui_dialog_content),
							WUtils.getString(R.string.ok), null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// reads the MIUI version from build.prop: 6 for V6, 5 otherwise, 0 if unreadable
	public static int getMIUIVersiion() {
		int i;
		try {
			i = 5;
			Properties p = new Properties();
			FileInputStream fis = new FileInputStream(new File(Environment
					.getRootDirectory(), "build.prop"));
			// The finally block closes the stream even when load throws.
			try {
				p.load(fis);
			} finally {
				fis.close();
			}
			String versionName = p.getProperty("ro.miui.ui.version.name", null);
			// Any name other than V6 or v6, later versions or a missing property included, keeps
			// the value 5.
			if ((versionName != null)
					&& (!versionName.equals("V5") && (!versionName.equals("v5"))))
				if ((versionName.equals("V6") || (versionName.equals("v6"))))
					i = 6;
		} catch (IOException localIOException) {
			i = 0;
		}
		return i;
	}

	/**
	 * On devices where isXiaoMi is true both the vendor check and the receiver check must pass;
	 * elsewhere only BootCompletedReceiver's enabled state matters.
	 */
	public static boolean canAutoStart() {
		boolean b;
		if (WUtils.isXiaoMi()) {
			b = canAutoStartCheckXiaoMi();
			if (b) {
				b = canAutoStartCheckComponent();
			}
		} else {
			b = canAutoStartCheckComponent();
		}
		return b;
	}

	public static boolean canAutoStartCheckComponent() {
		ComponentName cn = new ComponentName(XApplication.getApplication(),
				BootCompletedReceiver.class);

		int i = XApplication.getApplication().getPackageManager()
				.getComponentEnabledSetting(cn);
		// The default state counts as enabled, so only an explicit disable of the receiver makes
		// this false.
		return i == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
				|| PackageManager.COMPONENT_ENABLED_STATE_ENABLED == i;
	}

	/**
	 * Returns false when bit 0x40000000 is set in the application flags, or, on API 19 and later,
	 * when the AppOps check for op 50 on this app's uid returns anything other than 0, which is
	 * MODE_ALLOWED. The int-op overload is reached by reflection; if reflection fails the answer
	 * stays true.
	 */
	public static boolean canAutoStartCheckXiaoMi() {
		boolean bCan = true;
		Context context = XApplication.getApplication();
		ApplicationInfo ai = context.getApplicationInfo();
		if ((ai.flags & 0x40000000) != 0) {
			bCan = false;
		}
		if (bCan) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				try {
					Object appOpsManager = context
							.getSystemService(Context.APP_OPS_SERVICE);
					Class<?> appOpsClass = Class
							.forName("android.app.AppOpsManager");
					Class[] paramTypes = { int.class, int.class, String.class };
					Method checkOpMethod = appOpsClass.getDeclaredMethod(
							"checkOpNoThrow", paramTypes);
					Object[] invokeArgs = { 50, ai.uid, context.getPackageName() };
					int opAutoStart = (Integer) checkOpMethod.invoke(
							appOpsManager, invokeArgs);
					if (opAutoStart != 0) {
						bCan = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bCan;
	}

	/**
	 * Creates the bottom tab adapter once per HListView with id hlv and caches it in the view's
	 * tag, so later calls return the same adapter; null is returned when the layout has no such
	 * view.
	 */
	public static TabButtonAdapter initBottomTabUI(Activity activity) {
		HListView hlv = (HListView) activity.findViewById(R.id.hlv);
		TabButtonAdapter tag = null;
		if (hlv != null) {
			tag = (TabButtonAdapter) hlv.getTag();
			if (tag == null) {
				tag = new TabButtonAdapter(activity, hlv);
				tag.addBackItem();
				hlv.setAdapter(tag);
				hlv.setTag(tag);
			}
		}
		return tag;
	}

	/**
	 * 上周
	 * 
	 * @param time
	 */
	public static long getTimePrevWeek(long time) {
		// Moves seven calendar days in the default time zone, so across a daylight-saving change
		// the result is not always exactly 7 × 24 hours away; getTimeNextWeek mirrors it forward.
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, -7);
		Date prev = cal.getTime();
		return prev.getTime();
	}

	public static long getTimeNextWeek(long time) {
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, 7);
		Date prev = cal.getTime();
		return prev.getTime();
	}

	/**
	 * True only when splitting on commas yields more than one part; "a," counts as single because
	 * split drops trailing empty strings, while ",a" counts as two.
	 */
	public static boolean isMultiItem(String ids) {
		if (!TextUtils.isEmpty(ids)) {
			String[] arrays = ids.split(",");
			if (arrays != null && arrays.length > 1) {
				return true;
			}
		}
		return false;
	}

	public static void setTextViewBold(TextView tv) {
		tv.getPaint().setFakeBoldText(true);
	}

	/**
	 * Null when the telephony call throws, for example without permission; the reported number
	 * itself may also be null or empty.
	 */
	public static String getPhoneNumber() {
		String line1Number;
		try {
			TelephonyManager tm = (TelephonyManager) XApplication
					.getApplication().getSystemService(
							Context.TELEPHONY_SERVICE);
			line1Number = tm.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
			line1Number = null;
		}
		return line1Number;
	}

	public static <T> T getFirstItem(List<T> list) {
		T t = null;
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				t = list.get(0);
			}
		}
		return t;
	}
	
	public static <T> T getLastItem(List<T> list) {
		T t = null;
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				t = list.get(size - 1);
			}
		}
		return t;
	}
	
	public static boolean isCollectionEmpty(Collection<?> col){
		return col == null || col.isEmpty();
	}
	
	/**
	 * Returns null for a null list or an out-of-range pos instead of throwing, as getFirstItem and
	 * getLastItem do for empty lists.
	 */
	public static <T> T getItem(int pos,List<T> list) {
		return list != null && pos >= 0 && pos < list.size() ? list.get(pos) : null;
	}
	
	/**
	 * list must not be null; an empty list is left unchanged.
	 */
	public static void removeLastItem(List<?> list){
		if (list.size() > 0) {
			list.remove(list.size() - 1);
		}
	}

	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Shows a one-item list dialog whose item copies text to the clipboard and shows a toast;
	 * empty text shows nothing and returns null.
	 */
	public static Dialog showLongClickCopyDialog(final Context context,
			final String text) {
		Dialog d;
		if (TextUtils.isEmpty(text)) {
			d = null;
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			String[] items = { context.getString(R.string.copy) };
			b.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						SystemUtils.copyToClipBoard(context, text);
						ToastManager.getInstance(context).show(
								R.string.copy_success);
					}
				}
			});
			d = b.create();
			d.show();
		}
		return d;
	}

	/**
	 * Clears the left, top and bottom padding while setting the right, unlike setPaddingTop, which
	 * keeps the other three sides.
	 */
	public static void setPaddingRight(View v, int padding) {
		v.setPadding(0, 0, padding, 0);
	}

	public static void setPaddingTop(View v, int padding) {
		v.setPadding(v.getPaddingLeft(), padding, v.getPaddingRight(),
				v.getPaddingBottom());
	}

	/**
	 * Reads the subscriber id directly; unlike getPhoneNumber, any exception from the service
	 * reaches the caller.
	 */
	public static String getIMSI() {
		TelephonyManager tm = (TelephonyManager) XApplication.getApplication()
				.getSystemService(
						Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * Checks FLAG_EXTERNAL_STORAGE on this app's own ApplicationInfo; lookup errors leave the
	 * answer false.
	 */
	public static boolean isAppInstallInSDCard() {
		boolean isSdCard = false;
		ApplicationInfo appInfo = null;
		PackageManager pm = XApplication.getApplication().getPackageManager();
		try {
			appInfo = pm.getApplicationInfo(XApplication.getApplication()
					.getPackageName(), 0);
			if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				isSdCard = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSdCard;
	}

	/**
	 * 生成一个图片在前面的spannable
	 */
	public static SpannableStringBuilder genPreSpannableText(int resId,
			Context context, CharSequence text) {
		// The single placeholder "x" carries the ImageSpan, so the drawable is drawn in its place
		// and text follows; the 1 passed to ImageSpan is the ALIGN_BASELINE vertical alignment.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("x");
		ssb.setSpan(new ImageSpan(context, resId, 1) {
		}, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(text);
		return ssb;
	}

	@SuppressWarnings("unchecked")
	public static void updatePhotosHListView(HListView hlv, List<String> pics) {
		if (pics != null && pics.size() > 0) {
			hlv.setVisibility(View.VISIBLE);
			ListItemPhotoAdapter sumAdapter = (ListItemPhotoAdapter) hlv
					.getTag(R.id.lvPhotos);
			if (sumAdapter == null) {
				sumAdapter = new ListItemPhotoAdapter();
				hlv.setAdapter(sumAdapter);
				hlv.setTag(R.id.lvPhotos, sumAdapter);
				hlv.setOnItemClickListener(new ListPhotoHListViewItemClickListener());
			}
			sumAdapter.replaceAll(pics);
			hlv.setTag(pics);
		} else {
			hlv.setVisibility(View.GONE);
		}
	}

	/**
	 * Same caching as updatePhotosHListView, but the square adapter is wrapped in a three-column
	 * grid with 10 dp spacing and 1 dp padding; the inner adapter, not the wrapper, is cached so
	 * replaceAll reaches it.
	 */
	public static void updateListPhoto(LinearListView ll, List<String> pics) {
		if (pics != null && pics.size() > 0) {
			ll.setVisibility(View.VISIBLE);
			SquarePhotoAdapter adapter = (SquarePhotoAdapter) ll
					.getTag(R.id.lvPhotos);
			if (adapter == null) {
				adapter = new SquarePhotoAdapter();
				GridAdapterWrapper gaw = new GridAdapterWrapper(adapter, 3)
						.setHorizontalSpace(dipToPixel(10))
						.setVerticalSpace(dipToPixel(10))
						.setPadding(dipToPixel(1))
						.setOnGridItemClickListener(
								new ListPhotoGridItemClickListener());
				ll.setAdapter(gaw);
				ll.setTag(R.id.lvPhotos, adapter);
			}
			adapter.replaceAll(pics);
			ll.setTag(pics);
		} else {
			ll.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	public static void launchPhotosHListView(AdapterView<?> hlv, int position,
			Activity activity) {
		Object item = hlv.getItemAtPosition(position);
		if (item != null && item instanceof String) {
			String photo = (String) item;
			ArrayList<String> pics = (ArrayList<String>) hlv.getTag();
			if (pics != null)
				LookPhotosActivity.launch(activity, photo, pics);
		}
	}

	/**
	 * A transparent selector and cache color hint remove the default press highlight and the solid
	 * color drawn behind items while scrolling.
	 */
	public static void initAbsListView(AbsListView listView) {
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	public static void initListView(ListView listView) {
		initAbsListView(listView);
		listView.setDivider(null);
	}

	/**
	 * Finds the first occurrence of name= and decodes up to the next '&'; for "a?x=1&y=2" and name
	 * y, index is 6, no later '&' is found, so the value runs to the end and is "2". A missing key
	 * gives null.
	 */
	public static String getUrlParam(String url, String name) {
		String value = null;
		String key = new StringBuilder().append(name).append("=").toString();
		int index = url.indexOf(key);
		if (index >= 0) {
			int lastPos = url.indexOf("&", index + 1);
			index += key.length();
			// A lastPos below the value start means no '&' follows, so the value runs to the end
			// of the URL.
			if (lastPos < index) {
				lastPos = url.length();
			}
			value = URLDecoder.decode(url.substring(index, lastPos));
		}
		return value;
	}

	/**
	 * Shows a yes/no dialog and then swaps the two buttons' texts, colors and view ids, so the
	 * former OK button shows noTextId with the cancel style and carries btnCancel, and the other
	 * way round.
	 */
	public static Dialog showBtnReverseDialog(BaseActivity activity,
			int yesTextId, int noTextId, int msgTextId,
			DialogInterface.OnClickListener listener) {
		Dialog d = activity.getBaseScreen().showYesNoDialog(yesTextId,
				noTextId, msgTextId, listener);
		TextView tv = (TextView) d.findViewById(R.id.btnOK);
		TextView tvCancel = (TextView) d.findViewById(R.id.btnCancel);
		tv.setText(noTextId);
		tv.setTextColor(activity.getResources().getColorStateList(
				R.color.selector_dialog_cancel_btn_text));
		tv.setId(R.id.btnCancel);

		tvCancel.setText(yesTextId);
		tvCancel.setTextColor(activity.getResources().getColorStateList(
				R.color.selector_dialog_ok_btn_text));
		tvCancel.setId(R.id.btnOK);
		return d;
	}

	/**
	 * Hides goneView, which may be a container of tv, when text is empty; the old text in tv stays
	 * in place then.
	 */
	public static void setTextEmptyGone(TextView tv, CharSequence text,
			View goneView) {
		if (TextUtils.isEmpty(text)) {
			goneView.setVisibility(View.GONE);
		} else {
			goneView.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}

	public static void safeAppendSpan(SpannableStringBuilder ssb,
			CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			ssb.append(text);
		}
	}

	public static void showDeleteDraftDialog(BaseActivity activity,
			DialogInterface.OnClickListener listener) {
		activity.showYesNoDialog(R.string.dialog_delete_draft, listener);
	}

	/**
	 * Removes one leading character when the text starts with '.' or with a '0' followed by
	 * anything but '.'; "05" becomes "5" and ".5" becomes "5", while "0.5" and a lone "0" are
	 * kept.
	 */
	public static void checkNumberDecimalValid(Editable s) {
		if (!TextUtils.isEmpty(s)
				&& (s.charAt(0) == '.' || (s.charAt(0) == '0' && s.length() > 1 && s.charAt(1) != '.'))) {
			s.replace(0, 1, "");
		}
	}

	/**
	 * Cuts digits after the point beyond maxDigit: with maxDigit 2, "3.1415" has pIndex 1 and
	 * length 6, 1 + 2 < 5, so everything from index 4 is removed, leaving "3.14".
	 */
	public static void checkNumberDecimalDigit(Editable s, int maxDigit) {
		int pIndex = s.toString().indexOf('.');
		if (pIndex != -1 // has decimal point
				&& (pIndex + maxDigit) < s.length() - 1) { // more decimals than allowed
			s.replace(pIndex + maxDigit + 1, s.length(), "");
		}
	}

	public static void put(HashMap<String, DataContext> results, int resId,
			DataContext fr) {
		// Keys the result by the resource string's text, so this overload and the string one can
		// share one map.
		results.put(WUtils.getString(resId), fr);
	}

	public static void put(HashMap<String, DataContext> results, String id,
			DataContext fr) {
		results.put(id, fr);
	}

	public static boolean checkChooseUserFilter(Activity activity, BaseUser bu) {
		ChooseUserFilter f = (ChooseUserFilter) activity.getIntent()
				.getSerializableExtra("choose_user_filter");
		// With no choose_user_filter extra every user may be chosen.
		return f == null ? true : f.canChoose(bu);
	}

	/**
	 * Requests one running task and returns its top activity's package, or "" when the list is
	 * empty or the call fails; newer platforms limit getRunningTasks to the caller's own tasks.
	 */
	public static String getTopActivityPackageName() {
		ActivityManager am = (ActivityManager) XApplication.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am
				.getRunningTasks(1);
		String packageName;
		try {
			packageName = runningTasks.get(0).topActivity.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
			packageName = "";
		}
		return packageName;
	}

	/**
	 * Lists the package of each activity that answers the home intent; a package offering several
	 * such activities appears more than once.
	 */
	public static List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = XApplication.getApplication()
				.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	public static String getSubUrl(String url) {
		String s;
		if (url.startsWith("http")) {
			int pos = url.lastIndexOf("/", url.lastIndexOf("/") - 1);
			s = url.substring(pos);
		} else {
			s = url;
		}
		return s;
	}

	public static void setSoftInputVisibleAndResize(Activity activity) {
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public static void setSoftInputAdjustPan(Activity activity) {
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * 收起状态栏
	 */
	public static void collapseStatusBar() {
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		try {
			Object service = XApplication.getApplication().getSystemService(
					"statusbar");
			Class<?> statusbarManager = Class
					.forName("android.app.StatusBarManager");
			if (service != null) {
				Method collapse;
				// API 16 and below expose collapse(), later versions collapsePanels(); the hidden
				// StatusBarManager class is reached by reflection, and any failure is printed.
				if (currentApiVersion <= 16) {
					collapse = statusbarManager.getMethod("collapse");
				} else {
					collapse = statusbarManager.getMethod("collapsePanels");
				}
				collapse.setAccessible(true);
				collapse.invoke(service);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws ActivityNotFoundException when nothing can view url; unlike sendShortMessage, nothing
	 * here catches it.
	 */
	public static void openViewUrl(Activity activity, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		activity.startActivity(intent);
	}

	public static void buildInfoItemsByCustomFields(BaseActivity activity,
			List<CustomFields> cfs, List<InfoItemAdapter.InfoItem> items, ItemUIType uiType) {
		// Appends info items only for fields whose isCustomUse is true, keeping the order of cfs.
		for (CustomFields cf : cfs) {
			if (cf.isCustomUse()) {
				List<InfoItemAdapter.InfoItem> iis = CustomFieldsManager.getInstance()
						.buildInfoItems(activity, cf, uiType);
				items.addAll(iis);
			}
		}
	}

	public static boolean hasCustomUse(List<CustomFields> cfs) {
		if (cfs != null) {
			for (CustomFields cf : cfs) {
				if (cf.isCustomUse()) {
					return true;
				}
			}
		}
		return false;
	}

	public static String buildByString(String s) {
		return new StringBuilder().append(getString(R.string.by)).append(s)
				.toString();
	}

	public static int dipToPixel(int dip) {
		return SystemUtils.dipToPixel(XApplication.getApplication(), dip);
	}
	
	public static float dipToPixel(float dip) {
		return SystemUtils.dipToPixel(XApplication.getApplication(), dip);
	}

	/**
	 * Creates the ring drawable on the first call and reuses it later; iv must hold no drawable or
	 * a CircularProgressDrawable, since the existing one is cast. Progress is finishNum/totalNum
	 * as a float, so totalNum 0 gives NaN or infinity. The count turns gray at 0 and green
	 * otherwise.
	 */
	public static void setCircleProgress(ImageView iv, TextView tv,
			int ringWidth, int finishNum, int totalNum) {
		Drawable d = iv.getDrawable();
		if (d == null) {
			CircularProgressDrawable cd = new CircularProgressDrawable.Builder()
					.setOutlineColor(0xffebebeb)
					.setRingColor(
							iv.getResources().getColor(R.color.workreport_green))
					.setRingWidth(ringWidth).create();
			cd.setOutlineWidth(ringWidth);
			d = cd;
			iv.setImageDrawable(d);
		}
		CircularProgressDrawable cd = (CircularProgressDrawable) d;
		cd.setProgress((float) finishNum / totalNum);
		if (finishNum == 0) {
			SystemUtils.setTextColorResId(tv, R.color.gray);
		} else {
			SystemUtils.setTextColorResId(tv, R.color.workreport_green);
		}
		tv.setText(String.valueOf(finishNum));
	}

	/**
	 * Detaches the view from its current parent, if any, so it can be added elsewhere; the parent
	 * is cast to ViewGroup.
	 */
	public static void removeViewFromParent(View view) {
		ViewParent vp = view.getParent();
		if (vp != null) {
			((ViewGroup) vp).removeView(view);
		}
	}

	/**
	 * Places the screen's back button at the left, vertically centered; a click calls
	 * onBackPressed on the view's context, which must be an Activity for the cast to hold.
	 */
	public static void addBackView(BaseScreen bs, FrameLayout parent) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
		View backBtn = bs.onCreateTitleBackButton();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = (Activity) v.getContext();
				activity.onBackPressed();
			}
		});
		parent.addView(backBtn, lp);
	}

	public static View addImageButtonInRight(BaseScreen bs, int resId,
			FrameLayout parent) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);
		// Margins come from the screen so right-side buttons line up with its title bar; the
		// text-button variant below does the same.
		lp.rightMargin = bs.getTitleRightImageButtonRightMargin();
		lp.topMargin = bs.getTitleRightImageButtonTopMargin();
		View v = bs.createTitleRightImageButton(resId);
		parent.addView(v, lp);
		return v;
	}

	public static View addTextButtonInRight(BaseScreen bs, int resId,
			FrameLayout parent) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);
		lp.rightMargin = bs.getTitleRightTextButtonRightMargin();
		lp.topMargin = bs.getTitleRightTextButtonTopMargin();
		View v = bs.createTitleRightTextButton(resId);
		parent.addView(v, lp);
		return v;
	}

	/**
	 * This overload adds to the screen's own title view with RelativeLayout rules, pinning the
	 * button to the parent's right edge.
	 */
	public static View addTextButtonInRight(BaseScreen bs, int resId) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = bs.getTitleRightTextButtonRightMargin();
		lp.topMargin = bs.getTitleRightTextButtonTopMargin();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		View v = bs.createTitleRightTextButton(resId);
		bs.getViewTitle().addView(v, lp);
		return v;
	}

	public static boolean equalsCheckClass(Object obj, Object other) {
		// True for the same reference, or for a non-null other of exactly obj's class; obj may be
		// null only when other is null too.
		return obj == other
				|| (other != null && other.getClass().equals(obj.getClass()));
	}

	public static String getSelfName() {
		return VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser());
	}

	public static String getSelfAvatar() {
		PicUrlObject data = VCardProvider.getInstance().getCache(
				IMKernel.getLocalUser());
		// Null when no card is cached for the local user.
		return data == null ? null : data.getPicUrl();
	}

	public static String getSelfPhone() {
		UserDetail data = (UserDetail) VCardProvider.getInstance().loadVCard(
				IMKernel.getLocalUser(), false);
		return data == null ? null : data.phone;
	}

	/**
	 * Disabled views are drawn at half opacity; ViewHelper applies the alpha on older platforms as
	 * well.
	 */
	public static void setViewEnable(View v, boolean bEnable) {
		if (v != null) {
			if (bEnable) {
				v.setEnabled(true);
				ViewHelper.setAlpha(v, 1f);
			} else {
				v.setEnabled(false);
				ViewHelper.setAlpha(v, 0.5f);
			}
		}
	}
	
	@SuppressLint("NewApi")
	public static void setViewBackground(View v,Drawable d){
		// setBackground exists from API 16; earlier versions use the older setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(d);
		}else{
			v.setBackgroundDrawable(d);
		}
	}
	
	public static float getValueAnimatorStartPercetage(ValueAnimator va) {
		return va.getAnimatedFraction();
	}

	public static HashMap<String, String> buildHttpValuesByPlugin(BaseActivity activity) {
		return buildHttpValuesByPlugin(activity,null);
	}
	
	/**
	 * Lets each HttpParamActivityPlugin on the activity add its parameters to values in plugin
	 * order, so a later plugin overwrites keys set earlier.
	 */
	public static HashMap<String, String> buildHttpValuesByPlugin(BaseActivity activity,HashMap<String, String> values) {
		if(values == null){
			values = new HashMap<String, String>();
		}
		for (HttpParamActivityPlugin p : activity.getPlugins(HttpParamActivityPlugin.class)) {
			p.onAddHttpParam(values);
		}
		return values;
	}
	
	public static boolean isLocationEffective(double lat,double lng){
		return lat != 0 && lng != 0;
	}
	
	/**
	 * Returns a red "[draft]" label followed by an uncolored space; the span is
	 * EXCLUSIVE_EXCLUSIVE, so text appended later is not colored.
	 */
	public static SpannableStringBuilder buildDraftShowString(){	
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("[").append(getString(R.string.draft)).append("]");
		int length = ssb.length();
		ssb.setSpan(
				new ForegroundColorSpan(XApplication.getApplication()
						.getResources().getColor(R.color.red)), 0,
				length,
				SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb .append(" ");	
		return ssb;
	}
	
	public static boolean isNotify(String key){
		return IMConfigManager.getInstance().isNotify(key,true);
	}
	
	/**
	 * Both specs are UNSPECIFIED, so the view reports its natural width without any parent limit.
	 */
	public static int measureView(View v){
		v.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
				 View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
		return v.getMeasuredWidth();
	}
	
	public static InputFilter[] buildLengthInputFilter(int max){
		return new InputFilter[]{new InputFilter.LengthFilter(max)};
	}
	
	/**
	 * Returns the first plugin of type cls, or null when the activity has none.
	 */
	public static <T extends ActivityBasePlugin> T getSinglePlugin(BaseActivity activity,Class<T> cls){
		for(T t : activity.getPlugins(cls)){
			return t;
		}
		return null;
	}
	
	/**
	 * Returns the widest name in pixels under tp; an empty collection gives 0.
	 */
	public static <T extends VCardProvider.NameProtocol> float calculateMaxWidth(Collection<T> items,TextPaint tp){
		float maxWidth = 0;
		for(T item : items){
			float width = tp.measureText(item.getName());
			if(width > maxWidth){
				maxWidth = width;
			}
		}
		return maxWidth;
	}
	
	public static Bundle buildChooseBundle(boolean bMultiChoose){
		return buildChooseBundle(null, bMultiChoose);
	}
	
	/**
	 * Writes the choose and multichoose extras read by isChoose and isMultiChoose; a given bundle
	 * is modified and returned.
	 */
	public static Bundle buildChooseBundle(Bundle b,boolean bMultiChoose){
		if(b == null){
			b = new Bundle();
		}
		b.putBoolean("choose", true);
		b.putBoolean("multichoose", bMultiChoose);
		return b;
	}
	
	public static void addTextWatchers(TextView tv,Collection<TextWatcher> tws){
		if(tws != null){
			for(TextWatcher tw : tws){
				tv.addTextChangedListener(tw);
			}
		}
	}
	
	public static void removeTextWatchers(TextView tv,Collection<TextWatcher> tws){
		if(tws != null){
			for(TextWatcher tw : tws){
				tv.removeTextChangedListener(tw);
			}
		}
	}
	
	public static Bundle buildDetailBundle(Serializable item){
		return buildDetailBundle(null, item);
	}
	
	/**
	 * Stores item under the data key that getInputFindResult reads back.
	 */
	public static Bundle buildDetailBundle(Bundle b,Serializable item){
		if(b == null){
			b = new Bundle();
		}
		b.putSerializable("data", item);
		return b;
	}
	
	public static ForegroundColorSpan buildForegroundColorSpan(int colorId){
		return new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(colorId));
	}
	
	public static String getInputTitle(Activity activity){
		return activity.getIntent().getStringExtra("title");
	}
	
	public static String getDeptShow(String dept_name,String duty_name){
		// Shows dept_name alone when there is no duty, else "dept-duty"; a null dept_name with a
		// duty gives "null-duty" through String.valueOf.
		return TextUtils.isEmpty(duty_name) ? dept_name : 
			new StringBuilder(String.valueOf(dept_name)).append("-")
			.append(duty_name).toString();
	}
	
	/**
	 * Splits entries by isDept into comma-joined uid_str and dept_str values; a key is only
	 * written when its group has at least one id, so an older value for that key stays in the map.
	 */
	public static void buildUserAndDeptHttpValues(Collection<BaseUser> users,HashMap<String, String> values){
		StringBuffer sbUsers = new StringBuffer();
		StringBuffer sbDepts = new StringBuffer();
		for(BaseUser user : users){
			if(user.isDept()){
				sbDepts.append(user.getId()).append(",");
			}else{
				sbUsers.append(user.getId()).append(",");
			}
		}
		if(sbUsers.length() > 0){
			values.put("uid_str", sbUsers.substring(0,sbUsers.length() - 1));
		}
		if(sbDepts.length() > 0){
			values.put("dept_str", sbDepts.substring(0,sbDepts.length() - 1));
		}
	}
	
	/**
	 * Setting a background resource can replace the view's padding with the drawable's own, as a
	 * nine-patch does, so the padding is saved first and restored afterward.
	 */
	public static void setBackgroundSavePadding(View v, int resId) {
		int paddingLeft = v.getPaddingLeft();
		int paddingTop = v.getPaddingTop();
		int paddingRight = v.getPaddingRight();
		int paddingBottom = v.getPaddingBottom();
		v.setBackgroundResource(resId);
		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	public static void updateHttpVoiceUI(SimplePlayVoiceActivityPlugin ap,View view,Voice v){
		// A null voice clears the player view with a null path and a time of 0.
		if(v == null){
			ap.updateUIHttpPath(view, null, 0);
		}else{
			ap.updateUIHttpPath(view, v.url, v.time);
		}
	}
	
	/**
	 * Uses the content view's window token to hide the keyboard for the whole window.
	 */
	public static void hideInputSoft(Activity activity){
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				activity.findViewById(android.R.id.content).getWindowToken(), 0);
	}
	
	/**
	 * The event must carry a HashMap param; the result is true when key maps to a non-empty
	 * string.
	 */
	public static boolean containHttpValue(Event event, String key){
		HashMap<String, String> values = (HashMap<String, String>) event.findParam(HashMap.class);
		return !TextUtils.isEmpty(values.get(key));
	}
	
	/**
	 * With a non-null root the inflated view is also attached to root, and root itself is
	 * returned, per LayoutInflater.inflate(int, ViewGroup).
	 */
	public static View inflate(Context context, int layoutId, ViewGroup root){
		return LayoutInflater.from(context).inflate(layoutId, root);
	}
	
	/**
	 * Picks grouped-list backgrounds: the single style when count is 1, top for the first
	 * position, bottom for the last and middle for the rest, so count 3 gives top, middle, bottom.
	 */
	public static void setBackground(View viewBg, int count, int position, int topResId,
			int middleResId, int bottomResId,int singleResId) {
		if (count == 1) {
			viewBg.setBackgroundResource(singleResId);
		} else {
			if (position == 0) {
				viewBg.setBackgroundResource(topResId);
			} else if (position == count - 1) {
				viewBg.setBackgroundResource(bottomResId);
			} else {
				viewBg.setBackgroundResource(middleResId);
			}
		}
	}
	
	/**
	 * Transparent background, JavaScript on, text zoom fixed at 100% so the system font scale does
	 * not enlarge pages, and wide viewport with overview mode so pages fit the screen width.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public static void initWebView(WebView wv){
		wv.setBackgroundColor(Color.TRANSPARENT);
		try {
			wv.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			wv.getSettings().setTextZoom(100);
		}
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
	}
	
	/**
	 * Sets the title on this activity's own title bar, or, when it has none and is embedded in an
	 * XActivityGroup, on the group's title bar; otherwise nothing changes.
	 */
	public static void setTitle(BaseActivity activity,int resId){
		if(activity.getBaseScreen().hasTitle()){
			activity.getTextViewTitle().setText(resId);
		}else{
			Activity parent = activity.getParent();
			if(parent != null && parent instanceof XActivityGroup){
				XActivityGroup ag = (XActivityGroup) parent;
				ag.getBaseScreen().getTextViewTitle().setText(resId);
			}
		}	
	}
	
	public static String getWoFixNames(List<IdAndName> idnames ){
		return getFixNames(idnames,getString(R.string.ning));
	}
	
	/**
	 * Joins names with commas, putting fixStr in place of the local user's name; a null or empty
	 * list gives null. getWoFixNames uses the ning string as that replacement.
	 */
	public static String getFixNames(List<IdAndName> idnames,String fixStr ){
		String names = null;
		if(idnames!=null&&idnames.size()>0){
			StringBuilder sb = new StringBuilder();
			for(IdAndName object : idnames){
				if(IMKernel.isLocalUser(object.getId())){
					sb.append(fixStr);
				}else{
					sb.append(object.name);
				}
				sb.append(",");
			}
			return sb.substring(0, sb.length()-1).toString();
		}
		return names;
	} 
}
