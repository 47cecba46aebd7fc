/*
 * Appends pretty-printed notification events to a text file named by the "log_file" XML setting.
 * The writer is opened lazily on the first event and then reused; changing the file name closes
 * it, so the next event opens the new file. Open and write failures go to the action's exception
 * handler instead of propagating.
 */
package com.lansatra.console.notification;

import com.lansatra.console.util.XmlToolkit;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Element;

public class NotificationActionLogToFile extends AbstractNotificationAction {
	
	public static final String NAME = "Log to file";
	public static final String DESCRIPTION = "Logs the notification event on the user specified" +
											  " log text file.";

	private String m_logFileName;
	private FileWriter m_file;
	private PrintWriter m_printWriter;

	public NotificationActionLogToFile() {
		super();
	}

	public void handleNotificationEvent(final NotificationEvent e) {
		// The log file could not be opened; the failure has already been reported
		if (getPrintWriter() == null) {
			return;
		}
		NotificationToolkit.prettyPrint(getPrintWriter(), e);
		getPrintWriter().flush();
		// PrintWriter swallows IOExceptions, so checking the error flag after the flush is the
		// only way a failed write is noticed.
		if (getPrintWriter().checkError()) {
			getExceptionHandler().handleException(this, new IOException("Can't write to log file " + getLogFileName()));
		}
	}
	
	public String getName() { return NAME; }
	
	public String getDescription() { return DESCRIPTION; };

	public String toString() {
		return getName();	
	}

	public void initializeFromXml(Element node) {
		// A missing setting falls back to "default.log"; going through the setter also closes any
		// file that is already open.
		setLogFileName(XmlToolkit.getSetting(node, "log_file", "default.log"));
	}

	public void exportToXml(Element actionNode) {
		XmlToolkit.setSetting(actionNode, "log_file", getLogFileName());
	}	

	public String getLogFileName() {
		return m_logFileName;
	}
	
	public void setLogFileName(final String logFileName) {
		m_logFileName = logFileName;
		if (m_file != null) {
			try {
				m_file.close();
			} catch (IOException ignored) {}
		}
		m_file = null;
		if (m_printWriter != null) {
			m_printWriter.close();
		}
		m_printWriter=null;
	}
	
	/**
	 * Opens in append mode, so earlier log content is kept. If opening fails, the handler is told
	 * and null is returned, and the next call tries to open the file again.
	 */
	private PrintWriter getPrintWriter() {
		if (m_printWriter == null) {
			try {
				m_file = new FileWriter(getLogFileName(), true);
				m_printWriter = new PrintWriter(m_file);
			} catch (IOException e) {
				getExceptionHandler().handleException(this, e);
			}
		}
		return m_printWriter;
	}
}
