package com.garbenor.waiqing.vediolive.http;

/**
 * the api urls
 */
public class URLUtils {

	public final static String GetServer = "http://server.example/xz/special/getapi";
	
	public static String Login = "/index/login";
	
	public static String GetSign = "/live/pre/getsign";
	
	public static String AddLive = "/live/index/add";
	
	public static String RemoveLive = "/live/index/end";
	
	public static String SetCover = "/live/index/cover";
	
	public static String HeartBeat = "/live/index/heartbeat";
	
	public static String VedioLiveDetail = "/live/index/detail";
}
