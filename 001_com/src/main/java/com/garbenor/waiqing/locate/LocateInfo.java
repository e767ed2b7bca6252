package com.garbenor.waiqing.locate;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * The company's location upload setting for the user, from an "uploadlocation" notice: how
 * often positions are uploaded, on which week days and between which times.
 */
public class LocateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** seconds between uploads */
	public int interval;
	/** "HH:mm" */
	public String start_time;
	/** "HH:mm" */
	public String end_time;
	/** week days 1 (Monday) to 7 (Sunday), comma separated */
	public String weeks;

	public LocateInfo(JSONObject jo) {
		interval = jo.optInt("interval", 300);
		start_time = jo.optString("start_time", "00:00");
		end_time = jo.optString("end_time", "23:59");
		weeks = jo.optString("weeks", "1,2,3,4,5,6,7");
	}

	public long getIntervalMillis() {
		return Math.max(60, interval) * 1000L;
	}

	private static int minutes(String hhmm) {
		String[] parts = hhmm.split(":");
		try {
			return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * True on an upload week day between the start and end times.
	 */
	public boolean isUploadTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int day = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : c.get(Calendar.DAY_OF_WEEK) - 1;
		if (!("," + weeks.replace(" ", "") + ",").contains("," + day + ",")) {
			return false;
		}
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		return now >= minutes(start_time) && now <= minutes(end_time);
	}

	/**
	 * For example "上传时间：周一、周二 08:00-18:00".
	 */
	public String getUploadTimeShow() {
		String names = XApplication.getApplication().getString(R.string.locate_week_day_names);
		StringBuilder days = new StringBuilder();
		for (String d : weeks.split(",")) {
			try {
				int i = Integer.parseInt(d.trim());
				if (i >= 1 && i <= 7) {
					if (days.length() > 0) {
						days.append("、");
					}
					days.append(XApplication.getApplication().getString(R.string.locate_week_day, names.charAt(i - 1)));
				}
			} catch (NumberFormatException e) {
				// skipped
			}
		}
		return XApplication.getApplication().getString(R.string.locate_upload_time, days, start_time, end_time);
	}

}
