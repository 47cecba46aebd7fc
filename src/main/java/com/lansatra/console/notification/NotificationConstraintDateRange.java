package com.lansatra.console.notification;

import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.util.XmlToolkit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * A constraint that allows notification only if the issue date of the event is within 
 * the date range (inclusive).
 */

public class NotificationConstraintDateRange extends AbstractNotificationConstraint {

	public static final String NAME = "Date span";
	public static final String DESCRIPTION = "A constraint that allows notification only if " +
							"the issue date of the event is within the date range (inclusive).";
	
	private Date m_dateFrom;
	private Date m_dateTo;
	/**
	 * Day precision only. Exporting drops the time of day, so a range built with times comes back
	 * from XML as whole-day bounds.
	 */
	private static final SimpleDateFormat DATE_FORMAT =
							new SimpleDateFormat("yyyy-MM-dd");

	
	public NotificationConstraintDateRange () {
		// Both bounds are taken at construction time, so the default range admits only events
		// created at that moment.
		this(new Date(), new Date());
	}
	
	public NotificationConstraintDateRange (Date from, Date to) {
		setDateFrom(from);
		setDateTo(to);
	}
	
	public boolean validate (NotificationEvent e) {
		long time = e.getCreationTime().getTime();
		return validateDate(time);
	}
	
	private boolean validateDate(final long time) {
		// Both ends are inclusive and compared in milliseconds. A "to" date read from XML is
		// set to the last millisecond of that day, so events later on that day pass.
		if (time >= m_dateFrom.getTime() && time <= m_dateTo.getTime()) {
			return true;
		}
		return false;
	}
	
	public Date getDateFrom() { return m_dateFrom; }
	
	public void setDateFrom(final Date dateFrom) { m_dateFrom = dateFrom; }

	public Date getDateTo() { return m_dateTo; }
	
	public void setDateTo(final Date dateTo) { m_dateTo = dateTo; }

	public String getName() { return NAME; }
	
	public String getDescription() { return DESCRIPTION; }

	private SimpleDateFormat getSimpleDateFormat() { return DATE_FORMAT; }

	public String getExtendedInfo() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.getExtendedInfo());
		buf.append(" From = ");
		buf.append(DATE_FORMAT.format(getDateFrom()));
		buf.append(" To = ");
		buf.append(DATE_FORMAT.format(getDateTo()));
		return buf.toString(); 
	}

	public void initializeFromXml(Element node) {
		// Read constraint settings
		String fromDate = XmlToolkit.getSetting(node, "date_from", null);
		String toDate = XmlToolkit.getSetting(node, "date_to", null);
		try {
			// Both dates must parse before either is set. On a parse failure the previous range is
			// kept and the error goes to the GUI manager.
			Date from = getSimpleDateFormat().parse(fromDate);
			Date to = getSimpleDateFormat().parse(toDate);
			// The "to" day is inclusive, so extend it to the last millisecond of that day.
			Calendar cal = Calendar.getInstance();
			cal.setTime(to);
			cal.add(Calendar.DATE, 1);
			to = new Date(cal.getTimeInMillis() - 1);
			setDateFrom(from);
			setDateTo(to);
		} catch (ParseException e) {
			ManagementConsole.getInstance().getGUIManager().handleException(e);
		}
	}
	
	public void exportToXml(Element constraintNode) {		
		// Fill in date range specific settings
		XmlToolkit.setSetting(constraintNode, "date_from", getSimpleDateFormat().format(getDateFrom()));
		XmlToolkit.setSetting(constraintNode, "date_to", getSimpleDateFormat().format(getDateTo()));
	}
}
