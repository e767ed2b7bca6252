/*
 * Keeps the reminder alarms in step with the user session and the push settings, and plugs
 * attendance screens into other parts of the app. Alarm schedules come from the login response and
 * from each successful HTTP_Daka event, and both are handed to DakaUtils.setDakaAlarm. Releasing
 * the user cancels every alarm. Toggling either push setting either reschedules from the times
 * last saved in shared preferences or cancels that side. Beyond alarms, it intercepts one in-app
 * URL to open attendance screens, registers a manage-report settings entry and supplies the tabs
 * for the no-task screen.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMConfigManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.NoTaskActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DakaManager implements HttpLoginListener,UserReleaseListener,EventManager.OnEventListener,IMConfigManager.ConfigObserver
,WebUrlOverridePlugin,ManageReportSetPlugin,FunctionMessageNotifyUIPlugin,NoTaskActivity.NoTaskTabItemPlugin{
	
	/**
	 * Both subscriptions are made here and this class never removes them, so the instance keeps
	 * receiving HTTP_Daka results and config changes while those managers hold it.
	 */
	public DakaManager(){
		AndroidEventManager.getInstance().addEventListener(WQEventCode.HTTP_Daka, this);
		IMConfigManager.getInstance().registerConfigObserver(this);
	}

	@Override
	public void onUserRelease(String user) {
		// Each call clears both the first and second alarms on its side, and the second-alarm
		// cancels also remove any up or down reminder notification.
		DakaUtils.cancelAllDownDakaAlarm();
        DakaUtils.cancelAllUpDakaAlarm();
	}
	
	@Override
    public void onHttpLogined(Event event,JSONObject joRet) {
		DakaUtils.setDakaAlarm(joRet);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == WQEventCode.HTTP_Daka){
			if(event.isSuccess()){
				// Second alarms and their notifications are dropped first, so no follow-up for the
				// time just handled is left behind; setDakaAlarm then replaces the first alarms
				// from the returned JSON.
				DakaUtils.cancelUpDakaAlarmSecond();
				DakaUtils.cancelDownDakaAlarmSecond();
				final JSONObject jo = event.findReturnParam(JSONObject.class);
				DakaUtils.setDakaAlarm(jo);
			}
		}
	}

	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		activity.registerSetItem("presence", FunUtils.getIcon("1"), WUtils.getString(R.string.manage_report_daka));
	}

	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder b) {
		
	}
	
	
	@Override
	public void onConfigChanged(String key, String value) {
		// Turning a setting on reschedules from the JSON array that the scheduling code saved
		// under this same key; if nothing was saved yet, nothing is scheduled until the next login
		// or HTTP_Daka response. Turning it off cancels both alarms and the notification for that
		// side.
		if(DakaUtils.PushKey_Daka_Up.equals(key)){
			if(IMConfigManager.toBoolean(value)){
				String dakaTimes = SharedPreferenceDefine.getStringValue(DakaUtils.PushKey_Daka_Up, null);
			    if(!TextUtils.isEmpty(dakaTimes)){
			    	DakaUtils.setDakaAlarmUp(WUtils.safeToJsonArray(dakaTimes));
			    }
			}else{
				DakaUtils.cancelAllUpDakaAlarm();
			}
		}else if(DakaUtils.PushKey_Daka_Down.equals(key)){
			if(IMConfigManager.toBoolean(value)){
				String dakaTimes = SharedPreferenceDefine.getStringValue(DakaUtils.PushKey_Daka_Down, null);
			    if(!TextUtils.isEmpty(dakaTimes)){
			    	DakaUtils.setDakaAlarmDown(WUtils.safeToJsonArray(dakaTimes));
			    }
			}else{
				DakaUtils.cancelAllDownDakaAlarm();
			}
		}
	}

	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		// Returns true to consume the URL and false to let other handlers see it. Each value is
		// the whole rest of the URL after its marker, so for ...?id=12 the bundle gets classes_id
		// "12". With neither marker the bundle stays empty and the tab screen opens instead of the
		// detail list.
		if(url.startsWith("xbwq://navigate.native.attendance_detail")){
			int index = url.indexOf("id=");
			Bundle b = new Bundle();
			if(index>=0){
				String classesid = url.substring(index+"id=".length());
				b.putString("classes_id", classesid);
			}
			index = url.indexOf("no_work_presence=");
			if(index>=0){
				String classesid = url.substring(index+"no_work_presence=".length());
				b.putString("no_work_presence", classesid);
			}
			if (b.size() == 0){
                SystemUtils.launchActivity(activity, CheckInRecordTabActivity.class, b);
            }else{
                SystemUtils.launchActivity(activity, CheckInRecordTodayDetailListActivity.class, b);
            }
			return true;
		}
		return false;
	}
	
	@Override
	public List<NoTaskActivity.NoTaskTabItem> createNoTaskTabItem() {
		// Builds four tabs that share one colour, in typeid order 4, 3, 6, 5; the returned list
		// keeps that order.
		List<NoTaskActivity.NoTaskTabItem> tabitems = new ArrayList<NoTaskActivity.NoTaskTabItem>();
		NoTaskActivity.NoTaskTabItem tabitem = new NoTaskActivity.NoTaskTabItem();
		tabitem.color = "a3b8cb";
		tabitem.name = WUtils.getString(R.string.locus_subordinatedistribute_outworktime);
		tabitem.typeid = "4";
		tabitems.add(tabitem);
		
		tabitem = new NoTaskActivity.NoTaskTabItem();
		tabitem.color = "a3b8cb";
		tabitem.name = WUtils.getString(R.string.daka_notask);
		tabitem.typeid = "3";
		tabitems.add(tabitem);
		
		tabitem = new NoTaskActivity.NoTaskTabItem();
		tabitem.color = "a3b8cb";
		tabitem.name = WUtils.getString(R.string.xf_locus_subordinatedistribute_nolocationtask);
		tabitem.typeid = "6";
		tabitems.add(tabitem);
		
		tabitem = new NoTaskActivity.NoTaskTabItem();
		tabitem.color = "a3b8cb";
		tabitem.name = WUtils.getString(R.string.daka_xiujiaing);
		tabitem.typeid = "5";
		tabitems.add(tabitem);
		return tabitems;
	}

}
