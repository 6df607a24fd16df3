/*
 * Converts between epoch milliseconds, formatted strings and Chinese labels. The long-input
 * methods format in the default time zone. The string-input methods first parse through
 * stringToDate and stringToLong with a caller-supplied pattern, then reformat. ConverToWeek maps a
 * Calendar to a Chinese weekday character, which the two week methods append after two spaces and
 * 周. converToHour turns a count of seconds into a day, hour or minute label.
 */
package com.syrifen.cloudcard.ui.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeConvent {
	
	public static String ConverToString(long l)
	{
		// Each call builds its own formatter, so no SimpleDateFormat instance is shared between
		// threads.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
		return df.format(l);
	}
	
	public static String ConverTotime(long l)
	{
		DateFormat df = new SimpleDateFormat("HH:mm");  
		return df.format(l);
	}
	
	public static String ConverTotimes(long l)
	{
		DateFormat df = new SimpleDateFormat("HH:mm:ss");
		return df.format(l);
	}

	/**
	 * Reparses strTime with formatType and reformats it as yyyy-MM-dd; input that does not match
	 * the pattern throws ParseException.
	 */
	public static  String ConverToString(String strTime, String formatType)
	throws ParseException {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(stringToLong(strTime, formatType));
	}

	public static String conventToMonth(String strTime, String formatType)
			throws ParseException {
		DateFormat df = new SimpleDateFormat("yyyy-MM");
		return df.format(stringToLong(strTime, formatType));
	}

	public static String ConverToTimeWeek(String strTime, String formatType) {
		String time = null;
		try {
			time = ConverToString(strTime,formatType);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Calendar ca = Calendar.getInstance();
    	Date d = new Date();
		try {
			d.setTime(stringToLong(strTime, formatType));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	ca.setTime(d);
    	String week = ConverToWeek(ca); 
    	
		return time + "  周"+week;
	}
	
	public static String ConverLongToTimeWeek(String longTime) {
		// longTime must be decimal milliseconds; it is formatted to a day and then parsed back at
		// local midnight only to read its weekday.
		String time = ConverToString(Long.valueOf(longTime));
		Calendar ca = Calendar.getInstance();
    	Date d = new Date();
		try {
			d.setTime(stringToLong(time,"yyyy-MM-dd"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	ca.setTime(d);
    	String week = ConverToWeek(ca); 

		return time + "  周"+week;
	}
	
	public static String ConverToMonth(long l)
	{
		DateFormat df = new SimpleDateFormat("MM-dd");
		return df.format(l);
	}
	
	public static String ConverToChinese(long l)
	{
       DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
	   return df.format(l);
	}
	
	public static String ConverToAll(long l)
	{
       DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	   return df.format(l);
	}
	
	public static String conventToMonth(long l)
	{
		DateFormat df = new SimpleDateFormat("yyyy-MM");
		return df.format(l);
	}
	
	public static String ConverWithoutYear(long l)
	{
       DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
	   return df.format(l);
	}
	
	public static String ConverToWeek(Calendar ca){
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is mapped to 日, then 一 through 六.
		String week = String.valueOf(ca.get(Calendar.DAY_OF_WEEK));
		
		if("1".equals(week)){
			week ="日";
		}else if("2".equals(week)){
			week ="一";
		}else if("3".equals(week)){
			 week ="二";
		}else if("4".equals(week)){
			 week ="三";
		}else if("5".equals(week)){
			week ="四";
		}else if("6".equals(week)){
			week ="五";
		}else if("7".equals(week)){
			week ="六";
		}
		return week;
	}
	
	public static long stringToLong(String strTime, String formatType)
			throws ParseException {
		Date date = stringToDate(strTime, formatType); // String类型转成date类型
		if (date == null) {
			return 0;
		} else {
			long currentTime = dateToLong(date); // date类型转成long类型
			return currentTime;
		}
	}

	/**
	 * 
	 * @param strTime
	 *            要转换的string类型的时间
	 * @param formatType
	 *            时间格式
	 * @return
	 * @throws ParseException
	 */
	
	public static Date stringToDate(String strTime, String formatType)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		return formatter.parse(strTime);
	}
	
	public static long dateToLong(Date date) {
		return date.getTime();
	}
	
	public static String converToHour(int Q)
	  {
		  // Q is in seconds. Days take priority, and only the larger remaining unit is shown. 3000
		  // gives 50分钟 and 7200 gives 2小时. 90061 is 1 day with 3661 s left, which is 1 hour, so it
		  // gives 1天1小时. 86460 leaves 60 s, under an hour, so it gives 1天1分钟.
		  int k = Q / 86400;
		  String str = "";
		  int i = Q / 3600;
		  if (k < 1)
		  {
		    if (i < 1)
		    {
		      int m = Q / 60;
		      str = m + "分钟";
		    }
		    else
		    {
		      str = i + "小时";
		    }
		  }
		  else
		  {
		    int h = Q % 86400;
		    i = h / 3600;
		    if (i < 1)
		    {
		      int m = h / 60;
		      str = k + "天" + String.valueOf(m) + "分钟";
		    }
		    else
		    {
		      str = k + "天" + String.valueOf(i) + "小时";
		    }
		  }
		  return str;
	  }
}
