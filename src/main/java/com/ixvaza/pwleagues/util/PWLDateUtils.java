package com.ixvaza.pwleagues.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PWLDateUtils {
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" in the device time zone, e.g. "1990-05-17 00:00:00". A date
	 * alone throws ParseException.
	 */
	public static java.util.Date parseDayMonthYear(String date) throws ParseException {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return df.parse(date);				
	}

	/**
	 * Output uses the device locale's default date style.
	 */
	public static String formatBirthdate(String date) throws ParseException{
		java.text.DateFormat df = java.text.DateFormat.getDateInstance();
		return df.format(parseDayMonthYear(date));
	}
	
	public static String getDayOfWeek(Date d){				
		DateFormat df = new SimpleDateFormat("EEE", Locale.getDefault());
		return df.format(d);
	}
	
	public static String getDayAndMonth(Date d) {
		DateFormat df = new SimpleDateFormat("d MMM", Locale.getDefault());
		return df.format(d);
		
	}
	
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" UK time, as getLocalTime does, but keeps its date: in the
	 * device time zone it may fall on the day before or after.
	 */
	public static Date parseUkDate(String dateReceived) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone((TimeZone.getTimeZone("Europe/London")));
		return format.parse(dateReceived);
	}

	/**
	 * Returns only the time, with the date dropped, or "" if parsing fails. Example: "2014-08-23
	 * 15:30:00" (London, UTC+1) becomes "16:30:00" on a UTC+2 device.
	 */
	public static String getLocalTime(String dateReceived){
		String timeLocal = null;
		// incoming times are in UK time, converted to the device time zone
		    try {
		    	Date date = parseUkDate(dateReceived);
		        TimeZone tz = TimeZone.getDefault();
		        SimpleDateFormat localTimeFormat = new SimpleDateFormat("HH:mm:ss");
		        localTimeFormat.setTimeZone(tz);
		        timeLocal = localTimeFormat.format(date);		        
		    } catch (ParseException e) {
		        e.printStackTrace();
		        timeLocal = "";
		    } 
		    
		return timeLocal;
	}
	
}
