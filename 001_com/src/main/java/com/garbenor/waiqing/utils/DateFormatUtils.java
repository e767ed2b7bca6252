package com.garbenor.waiqing.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats by the parts they show: Y year, M month, d day, H hour, m minute, s second.
 * "Bars" joins date parts with '-', "Direct" with nothing, "Dot" with '.'; the plain ones use
 * the Chinese date words. A new format is made on each call, because SimpleDateFormat is not
 * thread-safe and callers may change its calendar.
 */
public class DateFormatUtils{
	
	public static SimpleDateFormat getDateFormat(String pattern){
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}
	
	public static SimpleDateFormat getYMdHm(){
		return getDateFormat("yyyy年MM月dd日 HH:mm");
	}
	
	public static SimpleDateFormat getYMd(){
		return getDateFormat("yyyy年MM月dd日");
	}
	
	public static SimpleDateFormat getYM(){
		return getDateFormat("yyyy年MM月");
	}
	
	public static SimpleDateFormat getMdHm(){
		return getDateFormat("MM月dd日 HH:mm");
	}
	
	public static SimpleDateFormat getMd(){
		return getDateFormat("MM月dd日");
	}
	
	public static SimpleDateFormat getBarsYMdHm(){
		return getDateFormat("yyyy-MM-dd HH:mm");
	}
	
	public static SimpleDateFormat getBarsYMd(){
		return getDateFormat("yyyy-MM-dd");
	}
	
	public static SimpleDateFormat getBarsYM(){
		return getDateFormat("yyyy-MM");
	}
	
	public static SimpleDateFormat getBarsMdHm(){
		return getDateFormat("MM-dd HH:mm");
	}
	
	public static SimpleDateFormat getBarsMd(){
		return getDateFormat("MM-dd");
	}
	
	public static SimpleDateFormat getDirectYMd(){
		return getDateFormat("yyyyMMdd");
	}
	
	public static SimpleDateFormat getDirectYM(){
		return getDateFormat("yyyyMM");
	}
	
	public static SimpleDateFormat getDotMd(){
		return getDateFormat("MM.dd");
	}
	
	public static SimpleDateFormat getHms(){
		return getDateFormat("HH:mm:ss");
	}
	
	public static SimpleDateFormat getHm(){
		return getDateFormat("HH:mm");
	}
	
	/**
	 * Takes seconds, not milliseconds.
	 */
	public static String format(long lSecond,SimpleDateFormat df){
		return df.format(new Date(lSecond * 1000));
	}
	
	public static String formatBarsYMdHm(long lSecond){
		return format(lSecond, getBarsYMdHm());
	}
	
	public static String formatCharacterYMdHm(long lSecond){
		return format(lSecond, getYMdHm());
	}
	
	public static String formatMdHm(long lSecond){
		return format(lSecond, getMdHm());
	}
	
	public static String formatMd(long lSecond){
		return format(lSecond, getMd());
	}
	
	/**
	 * Returns milliseconds, or 0 when the text does not parse.
	 */
	public static long parseTime(String time,SimpleDateFormat df){
		try{
			Date d = df.parse(time);
			return d == null ? 0 : d.getTime();
		}catch(ParseException e){
			e.printStackTrace();
			return 0;
		}
	}
	
	public static long parseTime(String time,String pattern){
		return parseTime(time, getDateFormat(pattern));
	}
}
