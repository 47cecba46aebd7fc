package com.lansatra.console.notification;

import com.lansatra.console.util.XmlEnabled;

/**
 * Decides from a single observed value whether a notification should trigger.
 */
public interface ValueEvaluator extends XmlEnabled {

	/**
	 * TriggerOn method parameter must be of the same value as the 'aspectClass'
	 * or a subclass in the defined NotificationType used by the notification
	 * trigger using this evaluator.
	 */
	public boolean triggerOn(Object val);
}
