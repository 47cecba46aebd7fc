/*
 * Writes notification events to standard output between banner lines; the static printEvent is
 * also what the application alert action falls back to when the console is headless.
 */
package com.lansatra.console.notification;

public class NotificationActionSystemOut extends AbstractNotificationAction {

	public static final String NAME= "Console output";
	public static final String DESCRIPTION = "Prints the notification event on console " +
							"(system out). Only visible if the Management Console " +
							"has been started from a console.";

	public NotificationActionSystemOut() {
		super();
	}

	public void handleNotificationEvent(final NotificationEvent e) {
		printEvent(e);
	}
	
	public String getName() { return NAME; }
	
	public String getDescription() { return DESCRIPTION; }

	public String toString() { return getName(); }
		
	public static void printEvent (final NotificationEvent e) {
		System.out.println("========== Notification Alert! ==========");
		System.out.println(NotificationToolkit.prettyPrint(e));
		// The embedded newline plus println leaves a blank line after each alert.
		System.out.println("=========================================\n");
	}
}
