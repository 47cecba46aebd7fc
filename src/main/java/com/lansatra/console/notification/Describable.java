package com.lansatra.console.notification;

/**
 * A <code>Describable</code> has a string that identifies it, and
 * a description. The description is usually a short one (a sentence, or at most 
 * a paragraph) that explains what the describable actually does. 
 */

public interface Describable {

	
	/**
	 * Returns the name of this describable.
	 *
	 * @return The name of this describable.
	 */	
	public String getName();
	
	/**
	 * Returns the description of this describable.
	 *
	 * @return The description of this describable.
	 */	
	public String getDescription();
}
