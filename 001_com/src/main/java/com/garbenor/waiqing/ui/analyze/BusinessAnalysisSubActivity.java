/*
 * Hosts analysis sub pages in a web view and answers the page's xbwq URLs natively. These URLs can
 * open landscape or portrait full-screen pages, show or hide the title bar, and update the title.
 * They can also open a range, week or day picker. Every picker result is sent back to the page by
 * setTime, which calls the page's Page.setTime script.
 */
package com.garbenor.waiqing.ui.analyze;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.WebViewActivity;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndOneYearRangeActivityPlugin;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndTime2Activity;
import com.garbenor.waiqing.ui.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.WebViewOvertimeRefreshActivityPlugin;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.utils.WeekDialogProxy;
import com.garbenor.waiqing_core.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.simonvt.datepicker.DatePicker;

import org.json.JSONObject;

public class BusinessAnalysisSubActivity extends WebViewActivity implements
		WeekDialogProxy.OnDateSetListener {
	/**
	 * Generated once per instance; onActivityResult matches it to the range chooser.
	 */
	private int mRequestCodeChooseTime = this.generateRequestCode();
	/**
	 * Null until the first addFullScreenWebActivityPlugins call. Each class is attached to the
	 * launch bundle of either full-screen activity.
	 */
	private List<Class<?>> mFullScreenWebActivityPlugins;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the extra is already in the intent when the base class
		// starts.
		getIntent().putExtra("show_bottom", true);
		super.onCreate(savedInstanceState);
		
		// 60 * 60 * 1000 ms is an overtime of one hour.
		registerPlugin(new WebViewOvertimeRefreshActivityPlugin().setOverTime(60 * 60 * 1000).setIsWebLogin(true));
		mHandleTelUrl = false;
		mHandleBackPress = true;
	}

	@Override
	protected void onInitWebView() {
		super.onInitWebView();
	}
	
	public void addFullScreenWebActivityPlugins(Class<? extends ActivityBasePlugin> plugin){
		if(mFullScreenWebActivityPlugins == null){
			mFullScreenWebActivityPlugins = new ArrayList<>();
		}
		mFullScreenWebActivityPlugins.add(plugin);
	}

	@Override
	protected boolean onOverrideUrlLoading(String url) {
		// Plugins are asked before any xbwq handling, and the first one that returns true consumes
		// the URL.
		for (WebUrlOverridePlugin p : XApplication
				.getManagers(WebUrlOverridePlugin.class)) {
			if (p.onOverrideUrlLoading(this, url)) {
				return true;
			}
		}
		// Every xbwq URL is consumed by the return true below, even one that matches no branch;
		// other URLs go to the base class.
		if (url.startsWith("xbwq")) {
			if (url.startsWith("xbwq://navigate.full.landscape")) {
				// The text after '?' is URL-decoded and parsed as JSON, and its "url" field is
				// launched. Without '?' nothing happens, and a parse failure only prints a stack
				// trace.
				int index = url.indexOf("?");
				if (index >= 0) {
					String params = url.substring(index + 1);
					try {
						params = URLDecoder.decode(params);
						JSONObject jo = new JSONObject(params);
						Bundle b = buildLaunchBundle(jo.getString("url"), false);
						if(mFullScreenWebActivityPlugins != null){
							for(Class<?> cls : mFullScreenWebActivityPlugins){
								ActivityValueTransfer.addPluginClassName(b, cls);
							}
						}
						SystemUtils
								.launchActivity(this,
										BusinessAnalysisLandScapeActivity.class,
										b);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (url.startsWith("xbwq://navigate.full.portrait")) {
				int index = url.indexOf("?");
				if (index >= 0) {
					String params = url.substring(index + 1);
					try {
						params = URLDecoder.decode(params);
						JSONObject jo = new JSONObject(params);
						Bundle b = buildLaunchBundle(jo.getString("url"), false);
						if(mFullScreenWebActivityPlugins != null){
							for(Class<?> cls : mFullScreenWebActivityPlugins){
								ActivityValueTransfer.addPluginClassName(b, cls);
							}
						}
						SystemUtils
								.launchActivity(this,
										BusinessAnalysisPortraitActivity.class,
										b);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (url.startsWith("xbwq://navigate.full.exit")) {
				// Leaving full screen restores both the title bar and the R.id.hlv view.
				mRelativeLayoutTitle.setVisibility(View.VISIBLE);
				findViewById(R.id.hlv).setVisibility(View.VISIBLE);
			} else if (url.startsWith("xbwq://ui-event.hide.top")) {
				mRelativeLayoutTitle.setVisibility(View.GONE);
			} else if (url.startsWith("xbwq://ui-event.show.top")) {
				mRelativeLayoutTitle.setVisibility(View.VISIBLE);
			} else if(url.startsWith("xbwq://ui-event.update.title")){
				String title = WUtils.getUrlParam(url, "title");
				// An empty or missing title leaves the current title unchanged.
				if(!TextUtils.isEmpty(title)){
					mTextViewTitle.setText(title);
				}
			}else if(url.startsWith("xbwq://interact.native.time_select")){
				String params = WUtils.getUrlParam(url, "params");
				// Both values stay -1 if parsing fails or a key is missing. In that case the
				// chooser opens without a preset range.
				long timeStart = -1;
				long timeEnd = -1;
				try {
					JSONObject jo = new JSONObject(params);
					timeStart = jo.getLong("time_start");
					timeEnd = jo.getLong("time_end");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Bundle b = new Bundle();
				b.putString("id", getString(R.string.custom_date));
				if (timeStart != -1 && timeEnd != -1) {
					DataContext fr = new DataContext("");
					fr.start_time = timeStart;
					fr.end_time = timeEnd;
					b.putSerializable("data", fr);
				}
				// Attaches ChooseStartAndEndOneYearRangeActivityPlugin to the chooser through the
				// bundle.
				ActivityValueTransfer.addPluginClassName(b, ChooseStartAndEndOneYearRangeActivityPlugin.class);
				SystemUtils.launchActivityForResult(this,
						ChooseStartAndEndTime2Activity.class, b,
						mRequestCodeChooseTime);
			}else if (url.startsWith("xbwq://interact.native.week_time_select")) {
			String params = WUtils.getUrlParam(url, "params");
			try {
				JSONObject jo = new JSONObject(params);
				long time = jo.getLong("time_start");
				// A time_start of 0 means the current fixed system time in ms. Any other value is
				// treated as seconds and scaled to ms, so 86400 becomes 86400000.
				if (time == 0) {
					time = XApplication.getFixSystemTime();
				} else {
					time *= 1000;
				}
				WeekDialogProxy dialogProxy = new WeekDialogProxy(
						BusinessAnalysisSubActivity.this, this,
						time);
				dialogProxy.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(url.startsWith("xbwq://interact.native.day_time_select")){
			// The chosen day comes back through onDateChooseResult.
			showDatePicker();
		}
			return true;
		}
		return super.onOverrideUrlLoading(url);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser or another request code leaves the page unchanged.
		if (requestCode == mRequestCodeChooseTime
				&& resultCode == Activity.RESULT_OK) {
			DataContext fr = WUtils.getReturnFindResult(data);
			setTime(fr.start_time, fr.end_time);
		}
	}

	@Override
	public void DateSet(DatePicker view, int year, int week, int startdayOfYear,
			int enddayOfYear) {
		long time = TimeUtils.getWeekTimeMillis(year, week);
		// The week's first and last day are divided by 1000 before being sent to the page.
		long start_time = DateUtils.getWeekFirstDay(time)/1000;
		long end_time = DateUtils.getWeekLastDay(time)/1000;
		setTime(start_time, end_time);
	}
	
	@Override
	protected void onDateChooseResult(Calendar cal) {
		super.onDateChooseResult(cal);
		
		long time = cal.getTimeInMillis();
		
		// Sends the chosen day's zero-clock second and its last second as one range.
		setTime(WUtils.getDayZeroClockSecond(time), WUtils.getDayLastSecond(time));
	}
	
	@SuppressLint("DefaultLocale")
	public void setTime(long startTime, long endTime) {
		// %d formats both longs into the script call, so setTime(86400, 172799) loads
		// "javascript:Page.setTime(86400, 172799)".
		String js = String.format("javascript:Page.setTime(%d, %d)", startTime, endTime);
		mWebView.loadUrl(js);
	}
}
