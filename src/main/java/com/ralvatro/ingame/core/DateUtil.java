package com.ralvatro.ingame.core;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Date to calendar.
	 *
	 * @param date Date
	 * @return Calendar
	 */
	public static Calendar DateToCalendar(Date date) { 
	  // Uses the default time zone and locale; a null date makes setTime throw.
	  Calendar cal = Calendar.getInstance();
	  cal.setTime(date);
	  return cal;
	}
}
