/*
 * Shows a notification event to the user: when the console runs headless it prints the event
 * through NotificationActionSystemOut.printEvent, otherwise it adds the event to the shared alert
 * dialog.
 */
package com.lansatra.console.notification;

import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.notification.ui.ApplicationAlertDialog;

public class NotificationActionApplicationAlert extends AbstractNotificationAction {
	
	public static final String NAME = "Application alert";
	public static final String DESCRIPTION = "Displays an alert dialog in the application " +
					"whenever the action is triggered.";
	
	private static ApplicationAlertDialog m_applicationAlertDialog;

	public NotificationActionApplicationAlert() {
		super();
	}
	
	/**
	 * Returns the constant instead of the registry-based name the base class would otherwise look
	 * up.
	 */
	public String getName() { return NAME; }
	
	public String getDescription() { return DESCRIPTION; }
	
	public void handleNotificationEvent(NotificationEvent e) {
		if (ConsoleLauncher.getConsole().isHeadless()) {
			// Output on console if no GUI present
			NotificationActionSystemOut.printEvent(e);
		} else {
			// Display otherwise
			getApplicationAlertDialog ().addNotificationEvent(e);
		}
	}
	
	public String toString() {
		return getName();
	}
	
	/**
	 * Fetches the dialog through ApplicationAlertDialog.getInstance on every call rather than
	 * caching it in this class.
	 */
	public static ApplicationAlertDialog getApplicationAlertDialog () {
		return ApplicationAlertDialog.getInstance();
	}
}
