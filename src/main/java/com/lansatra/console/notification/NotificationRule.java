package com.lansatra.console.notification;

import com.lansatra.common.util.Print;
import com.lansatra.console.aspect.AspectChangeListener;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.model.ExceptionHandler;
import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import org.w3c.dom.Element;

/**
 * A named notification rule: a trigger, an action and optional constraints. A rule listens to
 * the aspect of its trigger's type on every connection it is bound to; each value goes through
 * the trigger (kept per aspect) and the constraints, and a resulting
 * <code>NotificationEvent</code> is handed to the action. Rules are equal only to themselves.
 */
public class NotificationRule implements AspectChangeListener, XmlEnabled {

	private String m_name;
	private NotificationTrigger m_trigger;
	private NotificationConstraintHolder m_constraintHolder;
	private NotificationAction m_action;
	private ExceptionHandler m_exceptionHandler;
	private boolean m_loadFailed;

	/**
	 * An empty rule, to be filled by initializeFromXml.
	 */
	public NotificationRule() {
	}

	public NotificationRule(String name, NotificationTrigger trigger, NotificationConstraintHolder constraintHolder,
			NotificationAction action) {
		m_name = name;
		m_trigger = trigger;
		m_constraintHolder = constraintHolder;
		m_action = action;
	}

	public String getName() {
		return m_name;
	}

	public NotificationTrigger getTrigger() {
		return m_trigger;
	}

	public NotificationConstraintHolder getConstraintHolder() {
		return m_constraintHolder;
	}

	public NotificationAction getAction() {
		return m_action;
	}

	/**
	 * True when the rule has a trigger with a notification type, the key it is bound by.
	 */
	public boolean hasTrigger() {
		return m_trigger != null && m_trigger.getNotificationType() != null;
	}

	/**
	 * A rule needs a name, a trigger type, a value evaluator and an action; constraints are
	 * optional, but one that failed to load makes the rule incomplete.
	 */
	public boolean isComplete() {
		return m_name != null && m_name.trim().length() > 0 && hasTrigger()
				&& m_trigger.getValueEvaluator() != null && m_action != null && !m_loadFailed;
	}

	/**
	 * Also hands the handler to the action, which reports its own failures through it.
	 */
	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		m_exceptionHandler = exceptionHandler;
		if (m_action != null) {
			m_action.setExceptionHandler(exceptionHandler);
		}
	}

	public ExceptionHandler getExceptionHandler() {
		return m_exceptionHandler;
	}

	public void onAspectChange(AspectEvent event) {
		try {
			int kind = m_trigger.evaluate(event);
			if (kind == NotificationTrigger.NONE) {
				return;
			}
			NotificationEvent e = new NotificationEvent(this, event, kind);
			if (m_constraintHolder == null || m_constraintHolder.validate(e)) {
				m_action.handleNotificationEvent(e);
			}
		} catch (RuntimeException t) {
			if (getExceptionHandler() != null) {
				getExceptionHandler().handleException(this, t);
			} else {
				Print.exception(t);
			}
		}
	}

	/**
	 * Appends one &lt;notification_rule&gt; to the &lt;notification_rules&gt; element.
	 */
	public void exportToXml(Element rulesNode) {
		Element ruleNode = XmlToolkit.addChildElement(rulesNode, "notification_rule");
		XmlToolkit.setSetting(ruleNode, "rulename", getName());
		getTrigger().exportToXml(XmlToolkit.addChildElement(ruleNode, "trigger"));
		Element actionNode = XmlToolkit.addChildElement(ruleNode, "notification_action");
		XmlToolkit.setSetting(actionNode, "notification_action_class", getAction().getClass().getName());
		getAction().exportToXml(actionNode);
		if (getConstraintHolder() != null) {
			getConstraintHolder().exportToXml(ruleNode);
		}
	}

	/**
	 * Reads a &lt;notification_rule&gt; element; what cannot be read leaves the rule incomplete.
	 */
	public void initializeFromXml(Element ruleNode) {
		m_name = XmlToolkit.getSetting(ruleNode, "rulename", null);
		m_trigger = new NotificationTrigger();
		m_trigger.initializeFromXml(XmlToolkit.getElement(ruleNode, "trigger"));
		Element actionNode = XmlToolkit.getElement(ruleNode, "notification_action");
		m_action = (NotificationAction) createInstance(XmlToolkit.getSetting(actionNode, "notification_action_class", null));
		if (m_action != null) {
			m_action.initializeFromXml(actionNode);
		}
		m_constraintHolder = new NotificationConstraintHolder();
		m_loadFailed = !m_constraintHolder.initializeFromXml(XmlToolkit.getElement(ruleNode, "constraints"));
	}

	/**
	 * Appends &lt;notification_rule_link&gt;NAME&lt;/notification_rule_link&gt; to a connection.
	 */
	public void exportLink(Element connectionNode) {
		XmlToolkit.setStringValue(XmlToolkit.addChildElement(connectionNode, "notification_rule_link"), getName());
	}

	public String toString() {
		return getName();
	}

	/**
	 * Creates an object of the named class with its no-arg constructor, or returns null (with a
	 * message on stderr) if that fails.
	 */
	static Object createInstance(String className) {
		if (className == null) {
			return null;
		}
		try {
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			Print.error("Could not create " + className + " for a notification rule: " + e);
			return null;
		}
	}
}
