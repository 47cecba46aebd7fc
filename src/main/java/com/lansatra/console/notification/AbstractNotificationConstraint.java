package com.lansatra.console.notification;

import com.lansatra.console.model.NotificationModel;

import org.w3c.dom.Element;

/**
 * Simplifies the creation of a notification constraint by providing boiler plate.<p>
 * 
 * Minimally, the derived classes simply implement the validate(NotificationEvent) method. 
 * Extending this class to create a simple constraint might look like this:<p>
 * 
 * <code>import com.lansatra.console.notification.AbstractNotificationConstraint;<br>
 * <br>
 * public class SimpleNotificationConstraint extends AbstractNotificationConstraint {<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;public boolean validate (NotificationEvent e) {<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;// Do whatever<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;}<br>
 * <br>
 * }<br></code>
 */

public abstract class AbstractNotificationConstraint implements NotificationConstraint, Describable {

	// By default, what name and description should this constraint have?
	private static final String UNKNOWN_CONSTRAINT_NAME = "Unnamed constraint";
	/**
	 * Fallbacks returned when the model has no registry entry for this constraint's runtime class.
	 */
	private static final String UNKNOWN_CONSTRAINT_DESCRIPTION = "This constraint lacks description.";

	/**
	 * Validates a notification event against set rules.
	 *
	 * @param   e   The notification event to validate.
	 *
	 * @return      True if this constraint still validates the event, false if not.
	 */
	public abstract boolean validate(NotificationEvent e);
	
	/**
	 * Display text is the name alone, so a subclass that overrides getName changes its display
	 * text as well.
	 */
	public String toString() {
		return getName();
	}
	
	/**
	 * Returns the name of this constraint, possibly extended with constraint
	 * specific information. Constraints that have any additional information
	 * should append it to the one from the superclass.
	 *
	 * @return the extended info of the constraint
	 */
	public String getExtendedInfo() {
		// This is the base that subclasses append to. For example, the date range constraint
		// produces "Date span From = ... To = ...".
		return getName();
	}
	
	/**
	 * Returns a short description of this constraint
	 *
	 * @return a short description of this constraint, or a default string if no 
	 * description exists
	 */		
	public String getDescription() {
		RegistryEntry re = getAssociatedEntry();
		if (re != null) {
			return re.getDescription();
		}
		return UNKNOWN_CONSTRAINT_DESCRIPTION;		
	}

	/**
	 * Returns a short name of this constraint
	 *
	 * @return a short name of this constraint, or a default string if no 
	 * name exists
	 */		
	public String getName() {
		RegistryEntry re = getAssociatedEntry();
		if (re != null) {
			return re.getListName();
		}
		return UNKNOWN_CONSTRAINT_NAME;
	}
	
	/**
	 * Returns the registry entry associated with the current class.
	 * 
	 * @return The registry entry associated with the current class, 
	 * or null if there is no such entry.
	 */
	private RegistryEntry getAssociatedEntry() {
			
		// Looked up by the runtime class, so each subclass is resolved under its own class.
		return NotificationModel.getEntryForClass(this.getClass());
			
	}
	
	/**
	 * By default, no exporting to XML is needed.
	 */	
	public void exportToXml(Element parentNode) {
	}
		
	/**
	 * By default, no importing from XML is needed.
	 */	
	public void initializeFromXml(Element node) {
	}
	
}
