package com.lansatra.console.notification;

import com.lansatra.console.model.ExceptionHandler;
import com.lansatra.console.model.NotificationModel;

import org.w3c.dom.Element;

/**
 * Simplifies the creation of a notification action by providing boiler plate.<p>
 * 
 * Extending this class to create a simple action might look like this:<p>
 * 
 * <code>import com.lansatra.console.notification.AbstractNotificationAction;<br>
 * <br>
 * public class SimpleNotificationAction extends AbstractNotificationAction {<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public void handleNotificationEvent (NotificationEvent e) {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// Handle the event in any way<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
 * <br>
 * }<br></code>
 * <p>
 * And longer version might look like this<br>
 * <code>import com.lansatra.console.notification.AbstractNotificationAction;<br>
 * <br>
 * public class SimpleNotificationAction extends AbstractNotificationAction {<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public String m_logFile;<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public SimpleNotificationAction (String logFile) {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;m_logFile = logFile;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public void handleNotificationEvent (NotificationEvent e) {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// Write the event to the log file<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;//Overridden methods<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public String getName() {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;return "CoolLogFile";<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public String getDescription() {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;return "A really cool logmessage logger";<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public void initializeFromXml (Element action) {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// Read from XML<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public void exportToXml (Element action) {<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// Store to XML<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
 * <br>
 * }<br>
 * </code>
 */

public abstract class AbstractNotificationAction implements NotificationAction, Describable {
	
	/** The exception handler of this action */
	private ExceptionHandler m_exceptionHandler;
	
	// By default, what name and description should this action have?
	private static final String UNKNOWN_ACTION_NAME = "Unnamed action";
	/**
	 * Fallbacks returned when the model has no registry entry for this action's runtime class.
	 */
	private static final String UNKNOWN_ACTION_DESCRIPTION = "This action lacks description.";
	
	/**
	 * By default, no initialization from XML is needed.
	 */	
	public void initializeFromXml(Element node) { }
	
	/**
	 * By default, no exporting to XML is needed.
	 */	
	public void exportToXml(Element actionNode) {
	}

    /**
	 * Returns the exception handler of this action.
	 */
	public ExceptionHandler getExceptionHandler() {
		// May be null until setExceptionHandler is called. The actions in this package call
		// handleException on it without checking, so it must be set before events are handled.
		return m_exceptionHandler;
	}
	
	/**
	 * Sets the internal <code>ExceptionHandler</code> for this action.
	 */
	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		m_exceptionHandler = exceptionHandler;
	}

	/**
	 * Returns a short description of this action
	 *
	 * @return a short description of this action, or a default string if no 
	 * description exists
	 */		
	public String getDescription() {
		// Not cached: every call asks the model again, so the name and description follow whatever
		// entry the model holds at that moment.
		RegistryEntry re = getAssociatedEntry();
		if (re != null) {
			return re.getDescription();
		}
		return UNKNOWN_ACTION_DESCRIPTION;		
	}

	/**
	 * Returns a short name of this action
	 *
	 * @return a short name of this action, or a default string if no 
	 * name exists
	 */		
	public String getName() {
		RegistryEntry re = getAssociatedEntry();
		if (re != null) {
			// The entry's list name is used as the action name.
			return re.getListName();
		}
		return UNKNOWN_ACTION_NAME;
	}
	
	/**
	 * Returns the registry entry associated with the current class.
	 * 
	 * @return The registry entry associated with the current class, 
	 * or null if there is no such entry.
	 */
	private RegistryEntry getAssociatedEntry() {
		// Looked up by the runtime class, so each subclass is resolved under its own class rather
		// than under AbstractNotificationAction.
		return NotificationModel.getEntryForClass(this.getClass());	
	}
}
