package com.garbenor.core;

/**
 * Event codes of the framework itself. The app's own codes start at 1000.
 */
public class EventCode {
	
	public static final int LoginActivityLaunched		= 1;
	public static final int HTTP_PostFile				= 2;
	public static final int HTTP_Download				= 3;
	public static final int HTTP_GetChatRecord			= 4;
	public static final int HandleRecentChat			= 5;
	public static final int UnreadMessageCountChanged	= 6;
	public static final int DB_DeleteMessage			= 7;
	public static final int DB_SaveAllMessage			= 8;
}
