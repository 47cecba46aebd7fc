package com.lansatra.console.notification;

import com.lansatra.console.model.ExceptionHandler;
import com.lansatra.console.util.XmlEnabled;

/**
 * A notification action is performed when something triggers within the range of a <code>NotificationRule</code>.
 */

public interface NotificationAction extends Describable, XmlEnabled {

	/**
	 * Performs the action associated with this <code>NotificationAction</code>.
	 * @param e The <code>NotificationEvent</code> that triggered the action.
	 */
 	public void handleNotificationEvent(NotificationEvent e);
 		
	/**
	 * Sets the exception handler which should handle any potential exceptions produced 
	 * by this <code>NotificationAction</code>.
	 */
	public void setExceptionHandler(ExceptionHandler exceptionHandler);
	
}
