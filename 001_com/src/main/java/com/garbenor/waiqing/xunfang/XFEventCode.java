package com.garbenor.waiqing.xunfang;

import com.garbenor.waiqing.WQEventCode;

/**
 * Event codes of the patrol (xunfang) module.
 */
public class XFEventCode extends WQEventCode{
	
	/**
	 * Loads the photos of the local album (AlbumActivity's own runner).
	 */
	public static final int Event_Load_Album					= 6001;
	
	/**
	 * An incident notify count changed; the param is the JQFunctionConfiguration.JQNotify.
	 */
	public static final int JQ_UnreadChanged					= 6002;
}
