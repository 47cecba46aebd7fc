package com.lansatra.console.notification;

import com.lansatra.console.util.XmlEnabled;

/**
 * A <code>NotificationConstraint</code> is used to control whether or not a <code>NotificationRule</code> 
 * generate <code>NotificationEvent</code>s.
 */
public interface NotificationConstraint extends Describable, XmlEnabled {
	/**
	 * Validates a notification event against set rules.
	 *
	 * @param   e   The notification event to validate.
	 *
	 * @return      True if this constraint still validates the event, false if not.
	 */
	public boolean validate (NotificationEvent e);
}
