package com.garbenor.utils;

import java.util.Calendar;

/**
 * Day, week, month and quarter arithmetic on times in milliseconds, in the default time zone.
 * Weeks start on Monday.
 */
public class DateUtils {
	
	public static final ThreadLocal<Calendar> ThreadLocalCalendar = new ThreadLocal<Calendar>(){
		@Override
		protected Calendar initialValue() {
			return Calendar.getInstance();
		}
	};
	
	public static final ThreadLocal<Calendar> ThreadLocalCalendar2 = new ThreadLocal<Calendar>(){
		@Override
		protected Calendar initialValue() {
			return Calendar.getInstance();
		}
	};
	
	private static Calendar cal(long time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}
	
	private static Calendar dayStart(long time){
		Calendar c = cal(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
	
	public static boolean isDateDayEqual(long t1,long t2){
		Calendar c1 = cal(t1);
		Calendar c2 = cal(t2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
	
	public static boolean isToday(long time){
		return isDateDayEqual(time, System.currentTimeMillis());
	}
	
	public static boolean isYestoday(long time){
		return isDateDayEqual(time, getTimePrevDay(System.currentTimeMillis()));
	}
	
	public static boolean isInSameMonth(long t1,long t2){
		Calendar c1 = cal(t1);
		Calendar c2 = cal(t2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
	}
	
	public static boolean isInSameWeek(long t1,long t2){
		return getWeekFirstDay(t1) == getWeekFirstDay(t2);
	}
	
	public static boolean isInCurrentYear(long time){
		return cal(time).get(Calendar.YEAR) == cal(System.currentTimeMillis()).get(Calendar.YEAR);
	}
	
	private static long add(long time,int field,int amount){
		Calendar c = cal(time);
		c.add(field, amount);
		return c.getTimeInMillis();
	}
	
	public static long getTimeNextDay(long time){
		return add(time, Calendar.DAY_OF_MONTH, 1);
	}
	
	public static long getTimePrevDay(long time){
		return add(time, Calendar.DAY_OF_MONTH, -1);
	}
	
	public static long getTimeNextMonth(long time){
		return add(time, Calendar.MONTH, 1);
	}
	
	public static long getTimePrevMonth(long time){
		return add(time, Calendar.MONTH, -1);
	}
	
	public static long getPrevWeek(long time){
		return add(time, Calendar.DAY_OF_MONTH, -7);
	}
	
	/**
	 * The start of the Monday of the time's week.
	 */
	public static long getWeekFirstDay(long time){
		Calendar c = dayStart(time);
		int dow = c.get(Calendar.DAY_OF_WEEK);
		int back = (dow + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c.getTimeInMillis();
	}
	
	/**
	 * The last millisecond of the Sunday of the time's week.
	 */
	public static long getWeekLastDay(long time){
		return add(getWeekFirstDay(time), Calendar.DAY_OF_MONTH, 7) - 1;
	}
	
	public static long getMonthFirstDay(long time){
		Calendar c = dayStart(time);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}
	
	public static long getMonthLastDay(long time){
		return add(getMonthFirstDay(time), Calendar.MONTH, 1) - 1;
	}
	
	public static long getQuarterFirstDay(long time){
		Calendar c = dayStart(time);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
		return c.getTimeInMillis();
	}
	
	public static long getQuarterLastDay(long time){
		return add(getQuarterFirstDay(time), Calendar.MONTH, 3) - 1;
	}
}
