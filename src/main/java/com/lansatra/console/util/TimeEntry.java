package com.lansatra.console.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class represents a 24 hour time specification. 
 *
 */
public class TimeEntry{
	
	// hour 0..23
	private int m_hour;
	// minute 0..59
	private int m_minute;
	
	/**
	 * No range check is done; callers must pass an hour from 0 to 23 and a minute from 0 to 59.
	 */
	public TimeEntry(int hour, int minute){
		m_hour = hour;
		m_minute = minute;
	}

	/**
	 * Expects "H:MM", for example "9:05" gives hour 9 and minute 5. Without a colon substring
	 * throws, and non-digits make parseInt throw.
	 */
	public TimeEntry(String hourMinute){
		String hour = hourMinute.substring(0, hourMinute.indexOf(":"));
		String minute = hourMinute.substring(hourMinute.indexOf(":")+1);
		m_hour = Integer.parseInt(hour);
		m_minute = Integer.parseInt(minute);
	}

	/**
	 * Uses the default time zone.
	 */
	public TimeEntry(Date time){
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(time);
		
		m_hour = cal.get(Calendar.HOUR_OF_DAY);
		m_minute = cal.get(Calendar.MINUTE);
	}
	/**
	 * This factory method return a new TimeEntry from a date
	 * where the minute part will be come the nearest 5:th minute, rounded upwards
	 */
	public static TimeEntry createRoundedTimeEntry(Date time){
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(time);
		
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		
		//Do some rounding if we have missed a 5 minute delimiter
		int minuteDiff = minute%5;
		
		// Example: 10:57 gives a difference of 2, so 3 minutes are added and the result is 11:00.
		// 23:58 wraps to 0:00.
		if(minuteDiff != 0){
			int minutesToAdd = 5 -minuteDiff;
			return new TimeEntry(new Date(time.getTime()+minutesToAdd*60*1000));
		}
		
		return new TimeEntry(hour,minute);
		
	}
	
	public int getHour(){
		return m_hour;
	}
			
	
	public int getMinute(){
		return m_minute;
	}
	
	public boolean afterOrEquals(TimeEntry time){
		return !before(time);
	}
	
	/**
	 * Only hour and minute are compared, so times are ordered within a single day.
	 */
	public boolean before(TimeEntry time){
		if(m_hour < time.m_hour){
			return true;
		}else if( m_hour == time.m_hour && m_minute < time.m_minute){
			return true;
		}
		return false;		
	}
	
	public boolean equalsTime(TimeEntry time){
		return (m_hour == time.m_hour) && (m_minute == time.m_minute);
	}
	
	public boolean beforeOrEquals(TimeEntry time){
		return before(time) || equalsTime(time);		
	}
	/** 
	 *  Override of the Object.toString()
	 */
	public String toString(){
		// Always return a double digit minute number
		return ""+m_hour+":"+padInt(m_minute);
	}
	
	/**
	 * Pads only single digits, for example 7 becomes "07". The hour is not padded, so toString
	 * gives "9:05".
	 */
	private static String padInt(int i){
		String tmp = String.valueOf(i);
		if(tmp.length() == 1)
			return "0"+tmp;
		return tmp;
	}
}
