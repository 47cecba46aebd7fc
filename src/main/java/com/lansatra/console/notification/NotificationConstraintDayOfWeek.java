package com.lansatra.console.notification;

import com.lansatra.console.util.XmlToolkit;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * A constraint that allows notification only if the issue day of the event is one of
 * the allowed days.
 */

public class NotificationConstraintDayOfWeek extends AbstractNotificationConstraint {
		
	public static final String NAME = "Day of week";
	public static final String DESCRIPTION = "A constraint that allows notification only " +
								"if the issue day of the event is one of the allowed days."; 
		
	/**
	 * Indices into m_validDays, starting with Monday. They differ from Calendar's constants, where
	 * Sunday is 1 and Saturday is 7; validate maps between the two.
	 */
	public static final int MONDAY = 0;
	public static final int TUESDAY = 1;
	public static final int WEDNESDAY = 2;
	public static final int THURSDAY = 3;
	public static final int FRIDAY = 4;
	public static final int SATURDAY = 5;
	public static final int SUNDAY = 6;
	
	private boolean[] m_validDays;
	/**
	 * Reused by validate for every event instead of creating a calendar per call.
	 */
	private GregorianCalendar m_calendar;
	
	/**
	 * All days start out invalid, so an unconfigured constraint rejects every event.
	 */
	public NotificationConstraintDayOfWeek () {
		m_validDays = new boolean[7];
		m_calendar  = new GregorianCalendar();
 	}
	
	public NotificationConstraintDayOfWeek (boolean[] validDays) {
		this();
		
		// Exactly 7 entries are required. The values are copied, so later changes to the caller's
		// array have no effect.
		if (validDays.length != m_validDays.length) {
			throw new IllegalArgumentException("The bit array must be 7 booleans long!");
		}
	
		for (int i=0; i<m_validDays.length;i++) {
			m_validDays[i] = validDays[i];
		}
	}
	
	public void setValidDay (int day, boolean valid) {
		// day must be one of the constants above. Anything outside 0..6 throws
		// ArrayIndexOutOfBoundsException.
		m_validDays[day] = valid;
	}
	
	public boolean isValidDay (int day) {
		return m_validDays[day];
	}
	
	public boolean validate (NotificationEvent e) {
		// Switch to event creation time
		m_calendar.setTime(e.getCreationTime());
		
		// Map the calendar weekday onto the index in m_validDays
		switch (m_calendar.get(Calendar.DAY_OF_WEEK)) { 
			case Calendar.SATURDAY: return m_validDays[SATURDAY];
			case Calendar.MONDAY: return m_validDays[MONDAY];
			case Calendar.TUESDAY: return m_validDays[TUESDAY];
			case Calendar.WEDNESDAY: return m_validDays[WEDNESDAY];
			case Calendar.THURSDAY: return m_validDays[THURSDAY];
			case Calendar.FRIDAY: return m_validDays[FRIDAY];
			case Calendar.SUNDAY: return m_validDays[SUNDAY];
		}
		
		// Reached only if DAY_OF_WEEK returns a value that none of the seven cases matches.
		throw new IllegalArgumentException("Error in validation routine!");
	}
	
	public String getName() {
		return NAME;	
	}
	
	public String getDescription() {
		return DESCRIPTION;	
	}

	public String getExtendedInfo() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.getExtendedInfo());
		buf.append(" valid days = [");
		// Printed from Monday to Sunday. For example, weekdays only gives " valid days = [ 1 1 1 1
		// 1 0 0 ]".
		for (int i=0; i<m_validDays.length; i++) {
			if (m_validDays[i]) {
				buf.append(" 1");
			} else {
				buf.append(" 0");
			}
		}
		buf.append(" ]");
		return buf.toString(); 
	}

	public void initializeFromXml(Element node) {
		// Read constraint settings
		String validDays = XmlToolkit.getSetting(node, "valid_weekdays", "true, true, true, true, true, true, true");
		setValidDays(validDays);
	}

	public void exportToXml(Element constraintNode) {
		// Fill in day of week specific settings
		XmlToolkit.setSetting(constraintNode, "valid_weekdays", getValidDaysAsString());
	} 	
	
	/**
	 * Valid days are stored in the m_validDays boolean array.
	 * This method stores them in one comma separated string. 
	 */
	private String getValidDaysAsString() {
		String weekString = "";
		for (int i=0; i<m_validDays.length; i++) {
			if (m_validDays[i]) {
				weekString += "true,";
			} else {
				weekString += "false,";
			}
		}
		// Drops the trailing comma, so all days on gives "true,true,true,true,true,true,true".
		return weekString.substring(0, weekString.lastIndexOf(","));
	}
	
	/**
	 * Parses the comma separated weekdays string and stores it in the m_validDays array.
	 */
	private void setValidDays (String weekDays) {
		StringTokenizer tokenizer = new StringTokenizer(weekDays, ",");	
		// Tokens after the seventh are ignored, and a string with fewer than seven tokens leaves
		// the remaining days unchanged. Any token other than "true" (case-insensitive) makes that
		// day invalid.
		for (int index = 0; tokenizer.hasMoreTokens() && index < 7; index++) {
			setValidDay(index, Boolean.valueOf(tokenizer.nextToken().trim()).booleanValue());	  
		}
	}	
}
