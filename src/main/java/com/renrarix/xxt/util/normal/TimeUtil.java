/*
 * Converts between millisecond times, Date objects and formatted text, and derives day strings
 * relative to now. Each formatter is created per call with Locale.CHINA and the default time zone.
 * yyyy-MM-dd strings from getFormatTimeByTimeMillis back the today, Monday and month-start helpers
 * and the today check.
 */
package com.renrarix.xxt.util.normal;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * （时间工具）
 */
public class TimeUtil
{
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	
	/**
	 * 毫秒时间按格式转为文字
	 */
	public static String getFormatTimeByTimeMillis(long timeMillis, String format)
	{
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(timeMillis));
	}
	
	/**
	 * 按格式解析时间文字，解析失败返回null
	 */
	public static Date getDateByTime(String time, String format)
	{
		try
		{
			// A failed parse gives null, which getTimestampByTime turns into 0 and getSpecialWeek
			// into an empty string.
			return new SimpleDateFormat(format, Locale.CHINA).parse(time);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 按格式解析时间文字为毫秒，解析失败返回0
	 */
	public static long getTimestampByTime(String time, String format)
	{
		Date date = getDateByTime(time, format);
		return date != null ? date.getTime() : 0;
	}
	
	/**
	 * 今天的日期，如"2024-01-31"
	 */
	public static String getDateOfToday()
	{
		return getFormatTimeByTimeMillis(System.currentTimeMillis(), DATE_FORMAT);
	}
	
	/**
	 * 本周一的日期（yyyy-MM-dd）
	 */
	public static String getMondayOfWeek()
	{
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// 周日算作一周的最后一天
		int offset = dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek;
		// Steps back to Monday: Wednesday (4) gives 2 - 4 = -2 days, and Sunday gives -6, so
		// Sunday belongs to the week that began six days earlier.
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return getFormatTimeByTimeMillis(calendar.getTimeInMillis(), DATE_FORMAT);
	}
	
	/**
	 * 本月第一天的日期（yyyy-MM-dd）
	 */
	public static String getFirstDayOfMonth()
	{
		Calendar calendar = Calendar.getInstance();
		// Only the day changes, so the time of day stays; the output shows the date alone.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return getFormatTimeByTimeMillis(calendar.getTimeInMillis(), DATE_FORMAT);
	}
	
	/**
	 * 日期（yyyy-MM-dd 或 yyyy/MM/dd）对应的星期，前后带空格，如" 周一 "；无法解析时返回""
	 */
	public static String getSpecialWeek(String date)
	{
		Date d = getDateByTime(date.replace("/", "-"), DATE_FORMAT);
		if (d == null)
		{
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// getShortWeekdays is indexed by the Calendar constants 1 to 7, so DAY_OF_WEEK can be used
		// directly.
		return " " + new DateFormatSymbols(Locale.CHINA).getShortWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)] + " ";
	}
	
	/**
	 * 毫秒时间是否为今天
	 */
	public static boolean isToday(long timeMillis)
	{
		// Comparing date strings makes any time on the current local calendar day count as today.
		return getFormatTimeByTimeMillis(timeMillis, DATE_FORMAT).equals(getDateOfToday());
	}
}
