package com.garbenor.waiqing.xunfang;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.xunfang.ui.jingqing.FunctionMainTabPlugin;
import com.garbenor.waiqing.xunfang.ui.jingqing.JQFunctionConfiguration;
import com.garbenor.waiqing.xunfang.ui.more.MoreMainTabPlugin;
import com.garbenor.waiqing.xunfang.ui.video.VideoLiveMainTabPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The patrol (xunfang) module. It keeps the function ids the login reply grants (fun_list) and,
 * for a user granted a patrol function, adds the module's main screen tabs (incidents, live video,
 * more); it keeps the watermark and incident settings of the login reply. On a patrol device
 * ("X1 phone") the user logs in through the system's own login screen and the app reads the user
 * from the system settings.
 */
public class XunFangManager implements HttpLoginListener{
	
	public static final String FunId_JingQing			= "41";
	public static final String FunId_Collect			= "42";
	public static final String XunFang_FunId_Control	= "43";
	public static final String XunFang_FunId_QinWu		= "44";
	
	/**
	 * The id of the status-bar notification of a new live video.
	 */
	public static final int NotifyId_NewVideo			= 4301;
	
	static final String Key_FunList = "mXunfan_Fun";
	
	/**
	 * The system settings a patrol device's login screen writes.
	 */
	static final String System_User		= "xdeamon_user";
	static final String System_ComName	= "xdeamon_com_name";
	static final String System_Pwd		= "xdeamon_pwd";
	static final String System_CanChange	= "xdeamon_can_change";
	
	public static boolean mIsX1Phone;
	public static boolean mIsCanChange;
	
	private static XunFangManager sInstance;
	
	public List<String> mXunfan_Fun = new ArrayList<String>();
	
	private List<Object> mTabPlugins;
	
	public static synchronized XunFangManager getInstance(){
		if(sInstance == null){
			sInstance = new XunFangManager();
		}
		return sInstance;
	}
	
	private XunFangManager(){
		Set<String> funs = SharedPreferenceDefine.getSharedPreferences().getStringSet(Key_FunList, null);
		if(funs != null){
			mXunfan_Fun.addAll(funs);
		}
		JQFunctionConfiguration.register();
		// The patrol login runner takes the place of the plain one: it adds the authorization
		// check (error 11003).
		AndroidEventManager.getInstance().registerEventRunner(WQEventCode.HTTP_Login, new XFLoginRunner());
		updateUserInfoFromSystem();
		if(isGrantXunFang()){
			addTabPlugins();
		}
	}
	
	public boolean ContainFunid(String funId){
		return mXunfan_Fun != null && mXunfan_Fun.contains(funId);
	}
	
	/**
	 * Whether the last login granted any patrol function.
	 */
	public boolean isGrantXunFang(){
		return ContainFunid(FunId_JingQing) || ContainFunid(FunId_Collect)
				|| ContainFunid(XunFang_FunId_Control) || ContainFunid(XunFang_FunId_QinWu);
	}
	
	/**
	 * Whether the last user was granted a patrol function (the patrol login screen is then used).
	 */
	public static boolean isXunFangUser(){
		return mIsX1Phone || getInstance().isGrantXunFang();
	}

	@Override
	public void onHttpLogined(Event event, JSONObject joRet) {
		mXunfan_Fun = JsonParseUtils.parseArrays(joRet, "fun_list", String.class);
		SharedPreferenceDefine.setStringSetValue(Key_FunList, new java.util.HashSet<String>(mXunfan_Fun));
		WQSharedPreferenceDefine.setBooleanValue(XUtils.Key_WaterUseName, joRet.optInt("water_name", 1) == 1);
		WQSharedPreferenceDefine.setBooleanValue(XUtils.Key_WaterUsePhone, joRet.optInt("water_phone", 1) == 1);
		WQSharedPreferenceDefine.setBooleanValue(XUtils.Key_ForceAlarmType, joRet.optInt("force_alarm_type", 0) == 1);
		// TaskUtils.isCanFollow: the user may give tasks (dispatch from an incident)
		WQSharedPreferenceDefine.setBooleanValue("is_task_assign", joRet.optBoolean("is_task_assign"));
		XFLoginRunner.Error_11003 = false;
		if(isGrantXunFang()){
			AndroidEventManager.getInstance().pushEvent("/alarm/index/getConfig"); // the incident form reads its JingQingFillActivityShowType when built
			if(mTabPlugins == null){
				addTabPlugins();
				// The tabs added now did not hear this login; they are told it here.
				for(Object o : mTabPlugins){
					if(o instanceof HttpLoginListener){
						((HttpLoginListener)o).onHttpLogined(event, joRet);
					}
				}
			}
		}else if(mTabPlugins != null){
			for(Object o : mTabPlugins){
				XApplication.removeManager(o);
			}
			mTabPlugins = null;
		}
	}
	
	private void addTabPlugins(){
		mTabPlugins = new ArrayList<Object>();
		mTabPlugins.add(new VideoLiveMainTabPlugin()); // when granted, its home goes before the incidents home
		mTabPlugins.add(new FunctionMainTabPlugin(FunId_JingQing));
		mTabPlugins.add(new MoreMainTabPlugin());
		for(Object o : mTabPlugins){
			XApplication.addManager(o);
		}
	}
	
	/**
	 * On a patrol device, takes the company, user and password the system's login screen stored,
	 * so that the app logs in as that user; elsewhere it does nothing.
	 */
	public static void updateUserInfoFromSystem(){
		Context context = XApplication.getApplication();
		if(context == null){
			return;
		}
		ContentResolver cr = context.getContentResolver();
		String user = Settings.System.getString(cr, System_User);
		mIsX1Phone = user != null;
		mIsCanChange = "1".equals(Settings.System.getString(cr, System_CanChange));
		if(mIsX1Phone && !TextUtils.isEmpty(user)){
			WQSharedPreferenceDefine.setStringValue("com_name", Settings.System.getString(cr, System_ComName));
			WQSharedPreferenceDefine.setStringValue("httpuser", user);
			String pwd = Settings.System.getString(cr, System_Pwd);
			if(pwd != null){
				SharedPreferenceDefine.setStringValue("pwd", pwd);
			}
		}
	}
	
	/**
	 * Photos are taken with the module's own watermark camera (XFCameraActivity).
	 */
	public static boolean isUseXbcxCamera(){
		return true;
	}
	
	/**
	 * Takes away the notification of a new live video.
	 */
	public static void cleanNewNofification(){
		NotificationManager nm = (NotificationManager) XApplication.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NotifyId_NewVideo);
	}
}
