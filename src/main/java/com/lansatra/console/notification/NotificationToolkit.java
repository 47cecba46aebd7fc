/*
 * Builds the multi-line text of one notification event from the event, its rule, the rule's
 * trigger and constraint holder, and the aspect behind the event; the PrintWriter overload only
 * prints that same text.
 */
package com.lansatra.console.notification;

import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.connection.ConnectorModel;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Text of notification events for the actions and the alert window.
 */
public class NotificationToolkit {

	/**
	 * A multi-line description of the event: rule, what happened, connection, trigger type, value,
	 * condition, time and constraints.
	 */
	public static String prettyPrint(NotificationEvent e) {
		StringBuffer buf = new StringBuffer();
		NotificationRule rule = e.getRule();
		// The event must carry a rule, because its name is read without a null check.
		buf.append("Rule: ").append(rule.getName()).append(" (").append(e.getKindString()).append(")\n");
		ConnectorModel cm = e.getConnectorModel();
		if (cm != null) {
			buf.append("Connection: ").append(cm.getName()).append(" (").append(cm.getCompactName()).append(")\n");
		}
		NotificationTrigger trigger = rule.getTrigger();
		if (trigger != null) {
			buf.append("Trigger: ").append(trigger.getNotificationType()).append("\n");
		}
		// With no aspect event there is no aspect, so the value is written without a unit.
		Aspect aspect = e.getAspectEvent() == null ? null : e.getAspectEvent().getSource();
		buf.append("Value: ").append(e.getValue());
		if (aspect != null && aspect.getUnitString() != null) {
			buf.append(" ").append(aspect.getUnitString());
		}
		buf.append("\n");
		if (trigger != null && trigger.getValueEvaluator() != null) {
			buf.append("Condition: ").append(trigger.getValueEvaluator()).append("\n");
		}
		buf.append("Time: ").append(e.getCreationTime()).append("\n");
		if (rule.getConstraintHolder() != null) {
			// An empty list adds no line. Each constraint gets one line, taken from
			// getExtendedInfo when it is an AbstractNotificationConstraint and from toString
			// otherwise.
			Iterator iter = rule.getConstraintHolder().getConstraintList().iterator();
			while (iter.hasNext()) {
				Object c = iter.next();
				buf.append("Constraint: ").append(c instanceof AbstractNotificationConstraint
						? ((AbstractNotificationConstraint) c).getExtendedInfo() : c.toString()).append("\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Writes the same text as prettyPrint(e); the caller flushes.
	 */
	public static void prettyPrint(PrintWriter w, NotificationEvent e) {
		// println adds a line separator after the text's own final newline, so each entry is
		// followed by an empty line.
		w.println(prettyPrint(e));
	}
}
