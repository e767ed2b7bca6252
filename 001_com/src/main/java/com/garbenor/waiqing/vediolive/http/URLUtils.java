package com.garbenor.waiqing.vediolive.http;

import com.garbenor.core.SharedPreferenceDefine;

/**
 * the api urls
 */
public class URLUtils {

	/** The company lookup on the server that the setting "waiqing.server" names (system property, else preference). */
	public static String getServer() {
		return System.getProperty("waiqing.server", SharedPreferenceDefine.getStringValue("waiqing.server", "")) + "/special/getapi";
	}
	
	public static String Login = "/index/login";
	
	public static String GetSign = "/live/pre/getsign";
	
	public static String AddLive = "/live/index/add";
	
	public static String RemoveLive = "/live/index/end";
	
	public static String SetCover = "/live/index/cover";
	
	public static String HeartBeat = "/live/index/heartbeat";
	
	public static String VedioLiveDetail = "/live/index/detail";
}
