/*
 * Static helpers that turn Unix times into display strings and week positions. Several take
 * seconds and scale them to milliseconds for DateUtils checks; the week helpers take milliseconds
 * or year and week numbers. Weeks run Monday to Sunday and are counted from the first, possibly
 * partial, week that holds day 1 of the year. getWeekTimeFormat and getWeekTimeMillis walk the
 * year with the same loop: the first finds which week holds a day, the second finds where a
 * numbered week starts.
 */
package com.garbenor.waiqing.utils;

import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {
		
	
	public static String buildHttpValueMonth(long lSecond){
		return DateFormatUtils.format(lSecond, DateFormatUtils.getDirectYM());
    }
	
	public static String formatTime(long lSecond){
		String sTime;
        // Today shows the elapsed time plus the qian string; yesterday shows the yesterday label
        // with hour and minute; this year uses a month-day-time pattern; older times use a
        // year-month-day pattern.
        if(DateUtils.isToday(lSecond*1000)){
        	long lTime = XApplication.getFixSystemTime()/1000- lSecond;
            sTime = getDisTimeShow(lTime)+WUtils.getString(R.string.qian);
        }else if(DateUtils.isYestoday(lSecond*1000)){
        	sTime = WUtils.getString(R.string.yesterday)+"  "+DateFormatUtils.format(lSecond, DateFormatUtils.getHm());
        }else if(DateUtils.isInCurrentYear(lSecond*1000)){
        	sTime = DateFormatUtils.format(lSecond, DateFormatUtils.getBarsMdHm());
        }else{
        	sTime = DateFormatUtils.format(lSecond, DateFormatUtils.getBarsYMd());
        }
        return sTime;
	}
	
	public static String getDisTimeShow(long lDisTime){
        String sTime = "";
        // A negative gap gives an empty string.
        if(lDisTime < 0){
        	sTime = "";
        }else {
        	long lHour;
        	long lMin;
        	lMin = lDisTime/60;
            // From an hour up only whole hours are shown: 3725 s is 62 min and shows as 1 plus the
            // hour string. Below an hour, 0 minutes is raised to 1, so 59 s shows as 1 minute.
            if(lMin >= 60){
                lHour = lMin/60;
                lMin = lMin%60;
                sTime = String.valueOf(lHour)+WUtils.getString(R.string.hour);
            }else{
            	if(lMin == 0){
            		lMin = 1;
            	}
                sTime = String.valueOf(lMin)+WUtils.getString(R.string.fenzhong);
            }
        }
        return sTime;
	}
	
	public static int getDisHours(long startTime,long endTime){
		long d = endTime - startTime;
		int h = 0;
		// Zero or negative spans give 0; others are truncated, so 9000 s gives 2 hours.
		if(d > 0){
			h = (int)(d/3600);
		}
		return h;
	}
	
	public static int getDisDays(long startTime,long endTime){
		long d = endTime - startTime;
		int h = 0;
		// The same rule per 86400-second day, so 90000 s gives 1.
		if(d > 0){
			h = (int)(d/(3600*24));
		}
		return h;
	}
	
	public static String getStartToEndTimeDesc(long startTime,long endTime){
		return getStartToEndTimeDesc(startTime, endTime, DateFormatUtils.getYMd());
	}
	
	public static String getStartToEndTimeDesc(long startTime,long endTime,SimpleDateFormat dataFormatter){
		StringBuffer sb = new StringBuffer();
		// A zero start prints the end date over the zhiqian string. Otherwise the start is printed
		// over the end date, or over the zhihou string when the end is 0 or Long.MAX_VALUE.
		if(startTime == 0){
			sb.append(DateFormatUtils.format(endTime, dataFormatter));
			sb.append("\n");
			sb.append(WUtils.getString(R.string.zhiqian));
		}else{
			sb.append(DateFormatUtils.format(startTime, dataFormatter));
			sb.append("\n");
			if(endTime == 0 || endTime == Long.MAX_VALUE){
				sb.append(WUtils.getString(R.string.zhihou));
			}else{
				sb.append(DateFormatUtils.format(endTime, dataFormatter));
			}
		}
		return sb.toString();
	}
	

	public static String getWeekTimeFormat(long time){	
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int year = cal.get(Calendar.YEAR);
		int maxdayofyear =  cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		int today = cal.get(Calendar.DAY_OF_YEAR);
		
		String fromstr = "";
		String tostr = "";
		
		cal.set(Calendar.DAY_OF_YEAR, 1);
		int weekofday = cal.get(Calendar.DAY_OF_WEEK);
		
		// weeks run Monday to Sunday; the first week of the year may be cut short
		int index = 1;
		int i = 1;
		while (i <= maxdayofyear) {
			
			int first_day = i;
			
			if (weekofday != Calendar.MONDAY) {
				if (weekofday != Calendar.SUNDAY) {
					// Jumps to the first Sunday: with DAY_OF_WEEK 4 for day 1, i becomes 1+8-4 =
					// 5. When day 1 is a Sunday, week 1 is that day alone.
					i = i+8-weekofday;
				}
				
				weekofday = Calendar.MONDAY;
				
				if(i >= today){
					// the week started in the previous year
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, year-1);
					int maxdayoflastyear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
					// The Monday lies 6-i days before the end of the previous year: with i at 5,
					// it is that year's second-to-last day.
					calendar.set(Calendar.DAY_OF_YEAR, maxdayoflastyear-(6-i));
					
					fromstr = "("+(year-1)+"-"+String.format("%02d",calendar.get(Calendar.MONTH)+1)
							+"-"+String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));
					
					cal.set(Calendar.DAY_OF_YEAR, i);
					
					tostr = String.format("%02d",cal.get(Calendar.MONTH)+1)
							+"-"+String.format("%02d",cal.get(Calendar.DAY_OF_MONTH))+")";
					
					break;
				}
			} else {
				i = i+6;
				
				if(i >= today){
					
					cal.set(Calendar.DAY_OF_YEAR, first_day);
					
					fromstr = "("+year+"-"+String.format("%02d",cal.get(Calendar.MONTH)+1)
							+"-"+String.format("%02d",cal.get(Calendar.DAY_OF_MONTH))+"";
					
					// A Sunday past the last day means the week spills into the next year, where
					// its day number is i minus this year's length.
					if(i > maxdayofyear){
						// the week ends in the next year and counts as its first week
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR,year+1);
						calendar.set(Calendar.DAY_OF_YEAR, (i-maxdayofyear));
						
						tostr = String.format("%02d",calendar.get(Calendar.MONTH)+1)
								+"-"+String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH))+")";
						
						index = 1;
						break;
					}
					
					cal.set(Calendar.DAY_OF_YEAR, i);
					
					tostr = String.format("%02d",cal.get(Calendar.MONTH)+1)
							+"-"+String.format("%02d",cal.get(Calendar.DAY_OF_MONTH))+")";
					
					break;
				}
			}
			i = i + 1;
			index = index+1;
		}
		
		// The week number is formatted into the weekindex string resource, followed by the from
		// and to dates joined by a tilde.
		String weekstr = WQApplication.getApplication().getString(R.string.weekindex,index);
		return weekstr+fromstr+"~"+tostr;
	}
	
	
	public static long getWeekTimeMillis(String weekstr) {

		long time = 0;
		
		// Expects six characters, four for the year and two for the week, so a trailing "03" is
		// week 3. Other lengths return 0, and non-digits make Integer.valueOf throw.
		if(!TextUtils.isEmpty(weekstr) && 6 == weekstr.length()){
			int year = Integer.valueOf(weekstr.substring(0, 4));
			int week = Integer.valueOf(weekstr.substring(4, 6));
			
			time = getWeekTimeMillis(year, week);
		}
		
		return time;
	}
	
	
	public static long getWeekTimeMillis(int year , int weekindex) {

		Calendar cal = Calendar.getInstance();
		// getInstance() supplies the current hour, minute and second, which carry into the
		// returned time.
		cal.set(year, 0, 1);
		int maxdayofyear = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		
		cal.set(Calendar.DAY_OF_YEAR, 1);
		int  weekofday = cal.get(Calendar.DAY_OF_WEEK);
		int first_day = 1;
		int index = 1;
		// walk the Monday-to-Sunday weeks until the requested one
		int i = 1;
		while (i <= maxdayofyear)
		{
			first_day = i;
			if (weekofday != Calendar.MONDAY)
			{
				if (weekofday != Calendar.SUNDAY)
				{
					i = i+8-weekofday;
				}
				weekofday = Calendar.MONDAY;
				
				if(weekindex == index){
					break;
				}
			}
			else
			{
				i = i+6;
				
				if(weekindex == index){
					break;
				}
			}
			
			i = i + 1;
			index = index+1;
		}
		
		// Gives the start of the matched week within the year, so week 1 gives day 1 even when its
		// Monday lies in the previous year. An index past the last week gives the start of the
		// last week walked.
		cal.set(Calendar.DAY_OF_YEAR, first_day);
		
		return cal.getTimeInMillis();
	}
	
	public static String getWeekStartToEndTimeDesc(long startTime, long endTime) {
		StringBuffer sb = new StringBuffer();
		// Inputs are seconds and are scaled to milliseconds for getWeekTimeFormat; the zero-start
		// and open-end rules match getStartToEndTimeDesc.
		if(startTime == 0){
			sb.append(getWeekTimeFormat(endTime*1000));
			sb.append("\n");
			sb.append(XApplication.getApplication().getString(R.string.zhiqian));
		}else{
			sb.append(getWeekTimeFormat(startTime*1000));
			sb.append("\n");
			if(endTime == 0 || endTime == Long.MAX_VALUE){
				sb.append(XApplication.getApplication().getString(R.string.zhihou));
			}else{
				sb.append(getWeekTimeFormat(endTime*1000));
			}
		}
		
		return sb.toString();
	}

}
