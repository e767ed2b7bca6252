package com.garbenor.waiqing.ui.workreport;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.managereport.ManageReportRefreshPlugin;
import com.garbenor.waiqing.ui.workreport.daily.DailyTabActivity;
import com.garbenor.waiqing.ui.workreport.monthly.MonthlyTabActivity;
import com.garbenor.waiqing.ui.workreport.weekly.WeeklyTabActivity;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class WorkReportManager implements WebUrlOverridePlugin,ManageReportRefreshPlugin,FunctionMessageNotifyUIPlugin{

	/**
	 * Static initializers run in textual order, so this instance is created and registered before
	 * the report functions below.
	 */
	private static WorkReportManager instance = new WorkReportManager();
	
	static{
		WQApplication.registerFunctionInfo(R.string.fun_daily, R.drawable.main_icon_report_d, R.drawable.main_floder_5,
				new WorkReportFunctionConfiguration("35",DailyTabActivity.class)
				.setNotifyMessageInfo("reportsdailynotifylink", 256)
				.setUseSimpleRemoteUI(true, 0));
		WQApplication.registerFunctionInfo(R.string.fun_weekly, R.drawable.main_icon_report_w, R.drawable.main_floder_5,
				new WorkReportFunctionConfiguration("36",WeeklyTabActivity.class)
				.setNotifyMessageInfo("reportsweeklynotifylink", 257));
		WQApplication.registerFunctionInfo(R.string.fun_monthly, R.drawable.main_icon_report_m, R.drawable.main_floder_5,
				new WorkReportFunctionConfiguration("37",MonthlyTabActivity.class)
				.setNotifyMessageInfo("reportsmonthlynotifylink", 258));
	}
	
	public static WorkReportManager getInstance(){
		return instance;
	}
	
	private WorkReportManager(){
		XApplication.addManager(this);
	}

	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		// Starts as handled, and only the failing branches turn it to false.
		boolean result = true;
		// Opens people setup only for the three report ids, and any other id or a JSON error
		// returns false so the link is not taken over.
		if (url.startsWith("xbwq://navigate.native.user_stats_setting")){
			String json = WUtils.getUrlParam(url, "params");
			try {
				JSONObject joRoot = new JSONObject(json);
				String funType = joRoot.getString("fun_id");
				if("35".equals(funType) || "37".equals(funType) || "36".equals(funType)){
					Bundle b = new Bundle();
					b.putString("fun_id", funType);
					SystemUtils.launchActivity(activity, SetupWorkReportPeopleActivity.class, b);
				}else{
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}else if(url.startsWith("xbwq://navigate.native.report_stat")){//统计报表
			try {
				String jsonType = WUtils.getUrlParam(url, "params");
				JSONObject joRoot = new JSONObject(jsonType);
				String funType = joRoot.getString("type");
				String funId = WorkReportUtils.httpTypeToFunId(funType);
				
				Bundle b = new Bundle();
				b.putString("fun_id", funId);
				
				SystemUtils.launchActivity(activity, WorkReportStatisticTabActivity.class, b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(url.startsWith("xbwq://navigate.native.report_list/?params=")){
			String jsonType = WUtils.getUrlParam(url, "params");
			try {
				JSONObject joRoot = new JSONObject(jsonType);
				String type = joRoot.getString("type");
				String funId = WorkReportUtils.httpTypeToFunId(type);
				FunUtils.launchFunctionActivity(activity, funId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			result = false;
		}
		
		return result;
	}

	@Override
	public String getRefreshManageReportEventCode() {
		// Event code that makes the management report screen refresh after report people are set.
		return "/workreport/setuser";
	}

	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder builder) {
		// The push switch depends only on whether the daily function ("35") is filtered, and it
		// sorts with key 10.
		if(!WQApplication.filterFunction("35"))
			builder.addInfoItem("push_work_report", R.string.workreport_receive_msg_push).setSortKey(10);
	}
}
