package com.garbenor.waiqing;

import android.text.TextUtils;

import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.waiqing.utils.WUtils;

/**
 * The server's paths, and where the server is. Paths are relative to the company's server (the
 * url of ServerInfo), which WQHttpPlugin puts in front of them.
 *
 * The server address is a setting, never a host named here: the system property
 * "waiqing.server" (or "waiqing.server.test" for the second server that switchServer selects),
 * else the value of that key in the app's preferences (WQSharedPreferenceDefine). Tests and the
 * start command point it at the server stand-in on 127.0.0.1.
 */
public class URLUtils {
	
	public static interface ServerChangeHandler{
		public void onServerInstalled(String server);
		
		public void onServerUnInstalled();
	}
	
	public static final String Key_Server		= "waiqing.server";
	public static final String Key_TestServer	= "waiqing.server.test";
	
	public static final String GetServer		= "/special/getapi";
	public static final String Login			= "/index/login";
	public static final String WebLogin			= "/index/weblogin";
	public static final String GetUserDetail	= "/index/userdetail";
	public static final String CheckUpdate		= "/index/checkupdate";
	
	public static final String InternalAddressBooks	= "/addressbook/list";
	public static final String AddAddressBooks		= "/addressbook/add";
	public static final String DeleteAddressBooks	= "/addressbook/del";
	public static final String Org					= "/index/org";
	public static final String OrgSearch			= "/index/orgsearch";
	
	public static final String CreateGroup			= "/message/creategroup";
	public static final String AddGroupMember		= "/message/addgroupmember";
	public static final String SetAvoidDisturb		= "/message/setavoiddisturb";
	public static final String GetAvoidDisturbList	= "/message/avoiddisturblist";
	
	public static final String Setting				= "/setting/notify";
	public static final String SettingModifyPsk		= "/setting/modifypwd";
	public static final String SettingModifyAvatar	= "/setting/modifyavatar";
	public static final String GetSafetyPackages	= "/setting/safetypackages";
	public static final String GetSafetyConfig		= "/setting/safetyconfig";
	
	public static final String ManageReport			= "/manage/report";
	public static final String ManageReportSet		= "/manage/reportset";
	public static final String ManageReportSetList	= "/manage/reportsetlist";
	
	public static final String LocusTrack				= "/locus/track";
	public static final String LocusGetFence			= "/locus/getfence";
	public static final String LocusHistory				= "/locus/history";
	public static final String LocusRealTimeLocate		= "/locus/realtimelocate";
	public static final String LocusOffDutyList			= "/locus/offdutylist";
	public static final String LocusOffDutyClear		= "/locus/offdutyclear";
	public static final String LocusUserOffDutyDetail	= "/locus/useroffdutydetail";
	
	private static ServerChangeHandler sServerChangeHandler;
	
	/**
	 * The address of server type 0 (the server) or 1 (the second server), from the system
	 * property, else the preference of the same key; "" when neither is set.
	 */
	public static String getHttpPerfix(int type){
		String key = type == 1 ? Key_TestServer : Key_Server;
		String server = System.getProperty(key);
		if(TextUtils.isEmpty(server)){
			server = WQSharedPreferenceDefine.getStringValue(key, "");
		}
		while(server.endsWith("/")){
			server = server.substring(0, server.length() - 1);
		}
		return server;
	}
	
	/**
	 * A path on the server itself (not the company's server), e.g. the server lookup and the
	 * trial-account requests.
	 */
	public static String getCompleteUrl(String path){
		return getHttpPerfix(WUtils.getServerType()) + path;
	}
	
	/**
	 * Installs the handler of the server in use (the one the app starts with) and tells it which
	 * server that is.
	 */
	public static void setServerChangeHandler(ServerChangeHandler handler){
		if(sServerChangeHandler != null){
			sServerChangeHandler.onServerUnInstalled();
		}
		sServerChangeHandler = handler;
		if(handler != null){
			handler.onServerInstalled(getHttpPerfix(WUtils.getServerType()));
		}
	}
	
	/**
	 * Switches between server 0 and server 1; the cached server info of the old one is dropped.
	 */
	public static void switchServer(){
		int type = WUtils.getServerType() == 0 ? 1 : 0;
		SharedPreferenceDefine.setIntValue("servertype", type);
		WQApplication.setServerInfo(null);
		if(sServerChangeHandler != null){
			sServerChangeHandler.onServerUnInstalled();
			sServerChangeHandler.onServerInstalled(getHttpPerfix(type));
		}
	}
}
