/*
 * Maps work-report function ids to server types by list position and back, builds the Bundles and
 * read-info ids used to open and track reports, and converts between "yyyyww" week values, week
 * start times and display text. The week methods share one Monday-first calendar from
 * weekCalendar, so a value from getYearsWeekTime parses back through getWeekTimeMillis to that
 * week's Monday.
 */
package com.garbenor.waiqing.ui.workreport;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Work-report helpers: the function ids (daily "35", weekly "36", monthly "37") and their server
 * types ("1", "2", "3"), and the "yyyyww" week values (weeks start on Monday).
 */
public class WorkReportUtils {

	/**
	 * The index gives the type: index 0 is type "1", so funIdToHttpType("36") returns "2".
	 */
	private static final List<String> FunIds = Arrays.asList("35", "36", "37");

	public static String funIdToHttpType(String funId){
		int pos = FunIds.indexOf(funId);
		// An id not in the list gives null instead of a type.
		return pos < 0 ? null : String.valueOf(pos + 1);
	}

	public static String httpTypeToFunId(String type){
		for(int i = 0; i < FunIds.size(); ++i){
			if(String.valueOf(i + 1).equals(type)){
				return FunIds.get(i);
			}
		}
		// Any type other than "1" to "3", null included, gives null.
		return null;
	}

	public static String getStatisticTitle(Activity activity){
		return getStatisticTitle(WUtils.getFunId(activity));
	}

	public static String getStatisticTitle(String funId){
		return WUtils.getString(R.string.workreport_statistic, FunUtils.getFunName(funId));
	}

	/**
	 * Opens one report (WorkReportActivity reads reports_id and reports_date).
	 */
	public static Bundle buildSingleWorkReportBundle(String reportsId, String uname, String reportsDate){
		Bundle b = new Bundle();
		b.putString("reports_id", reportsId);
		b.putString("reports_date", reportsDate);
		b.putString("uname", uname);
		return b;
	}

	public static String buildReadInfoId(String uid, String type){
		return "workreport" + type + "_" + uid;
	}

	public static Bundle buildNewAddBundle(){
		Bundle b = new Bundle();
		b.putBoolean("new_add", true);
		return b;
	}

	public static boolean isNewAdd(Activity activity){
		return activity.getIntent().getBooleanExtra("new_add", false);
	}

	private static Calendar weekCalendar(){
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		// With Monday first, WEEK_OF_YEAR and setWeekDate count Monday-to-Sunday weeks; the
		// minimal days of the first week stay the locale's.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		return cal;
	}

	/**
	 * Midnight of the Monday of the week.
	 */
	public static long getWeekTimeMillis(int year, int week){
		Calendar cal = weekCalendar();
		// clear drops the current time, so the result is midnight and not the hour of the call.
		cal.clear();
		cal.setWeekDate(year, week, Calendar.MONDAY);
		return cal.getTimeInMillis();
	}

	public static long getWeekTimeMillis(String yearWeek){
		// Characters 0-3 are the year and 4-5 the week; shorter text throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		return getWeekTimeMillis(Integer.parseInt(yearWeek.substring(0, 4)), Integer.parseInt(yearWeek.substring(4, 6)));
	}

	public static String getYearsWeekTime(long millis){
		Calendar cal = weekCalendar();
		cal.setTimeInMillis(millis);
		// getWeekYear, not YEAR, so a late-December day that falls in week 1 gets the following
		// year and round-trips.
		return String.format(Locale.US, "%04d%02d", cal.getWeekYear(), cal.get(Calendar.WEEK_OF_YEAR));
	}

	/**
	 * "Week n (M-d ~ M-d)".
	 */
	public static String getWeekTimeFormatNoYears(String yearWeek){
		long start = getWeekTimeMillis(yearWeek);
		// DateFormatUtils.format takes seconds, hence the divisions by 1000; the end is six days
		// of 86400000 ms after Monday, the Sunday.
		return WUtils.getString(R.string.weekindex, Integer.parseInt(yearWeek.substring(4, 6))) + " ("
				+ DateFormatUtils.format(start / 1000, DateFormatUtils.getDateFormat("M-d")) + " ~ "
				+ DateFormatUtils.format((start + 6 * 86400000L) / 1000, DateFormatUtils.getDateFormat("M-d")) + ")";
	}

	public static String getWeekTimeFormat(long millis){
		String yearWeek = getYearsWeekTime(millis);
		return yearWeek.substring(0, 4) + " " + getWeekTimeFormatNoYears(yearWeek);
	}

	public static long getMonthTimeMillis(String month){
		// Unparsable text gives 0.
		return DateFormatUtils.parseTime(month, "yyyyMM");
	}
}
