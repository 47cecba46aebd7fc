package com.lansatra.console.notification;

/**
 * A NotificationType is described by a name, a description, the evaluator
 * class used for comparing values and the aspect class it requires.
 * 
 */

public class NotificationType implements Describable {

	/**
	 * The internal name of this notification type.
	 */
	private String m_name;

	/**
	 * Description of the notification type.
	 */
	private String m_description;

	/**
	 * The ValueEvaluator class for comparing attribute values for this
	 * notification type.
	 */
	private Class m_evaluatorClass;

	/**
	 * The aspect class that is required to be implemented, as in all aspects
	 * must be an instance of this type to be able to be used in a constraint of
	 * this type.
	 */
	private Class m_aspectClass;

	/**
	 * Creates a notification type.
	 */
	public NotificationType(String name, String description, Class evalClass, Class extendedAspectClass) {
		// Construction goes through the private setters; afterwards only the evaluator class can
		// change, since setEvaluatorClass is the one public setter.
		setName(name);
		setDescription(description);
		setEvaluatorClass(evalClass);
		setAspectClass(extendedAspectClass);
	}

	/**
	 * Returns the description of this notification type.
	 * 
	 * @return String description
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	 * Sets the description.
	 */
	private void setDescription(String description) {
		m_description = description;
	}

	/**
	 * The internal name of this defined notification type.
	 * 
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Sets the internal name.
	 */
	private void setName(String name) {
		m_name = name;
	}

	/**
	 * Returns the ValueEvaluator class
	 * 
	 * @return The ValueEvaluator class
	 */
	public Class getEvaluatorClass() {
		return m_evaluatorClass;
	}

	/**
	 * Sets the ValueEvaluator class
	 * 
	 * @param evaluatorClass
	 */
	public void setEvaluatorClass(Class evaluatorClass) {
		m_evaluatorClass = evaluatorClass;
	}

	/**
	 * A type renders as its name wherever it is shown as a string.
	 */
	public String toString() {
		return getLocalizedName();
	}

	/**
	 * @see Describable#getName()
	 */
	public String getLocalizedName() {
		return getName();
	}

	private void setAspectClass(Class aClass) {
		m_aspectClass = aClass;
	}

	/**
	 * Every aspect used in a constraint of this type must be an instance of this class.
	 */
	public Class getAspectClass() {
		return m_aspectClass;
	}
}
