/*
 * Holds the server path used to request the video list.
 */
package com.garbenor.waiqing.xunfang.ui.video;

public class VideoUrl {	
	//视频列表
	public static final String VideoList= "/live/index/list";
}
