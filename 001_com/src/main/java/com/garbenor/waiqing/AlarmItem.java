/*
 * An id-keyed record holding the wall-clock millisecond time an alarm fires and the string extras
 * that AlarmItemManger copies into its broadcast Intent.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;

import java.util.HashMap;

public class AlarmItem extends IDObject{
	private static final long serialVersionUID = 2L;

	public long mAlarmTime;
	public HashMap<String, String> mExtras = new HashMap<String, String>();

	public AlarmItem(String id, long alarmTime) {
		super(id);
		mAlarmTime = alarmTime;
	}
	
}
