package com.lansatra.console.notification;

import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.connection.ConnectorModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What a rule hands to its action: the rule, the aspect event that caused it, the time it was
 * issued and whether the rule triggered or recovered.
 */
public class NotificationEvent {

	/** The rule was neither triggered nor recovered, it was just invoked */
	public static final int INVOKED = 0;
	/** The condition started to hold (the same bit as NotificationTrigger.TRIGGER_ON_TRIGGER) */
	public static final int TRIGGERED = NotificationTrigger.TRIGGER_ON_TRIGGER;
	/** The condition stopped holding (the same bit as NotificationTrigger.TRIGGER_ON_RECOVERY) */
	public static final int RECOVERED = NotificationTrigger.TRIGGER_ON_RECOVERY;

	private final NotificationRule m_rule;
	private final AspectEvent m_aspectEvent;
	private final int m_kind;
	private final Date m_creationTime = new Date();

	public NotificationEvent(NotificationRule rule, AspectEvent aspectEvent, int kind) {
		m_rule = rule;
		m_aspectEvent = aspectEvent;
		m_kind = kind;
	}

	public NotificationRule getRule() {
		return m_rule;
	}

	public AspectEvent getAspectEvent() {
		return m_aspectEvent;
	}

	public Object getValue() {
		return m_aspectEvent == null ? null : m_aspectEvent.getValue();
	}

	/**
	 * The connection whose aspect caused the event, or null if not known.
	 */
	public ConnectorModel getConnectorModel() {
		if (m_aspectEvent == null || m_aspectEvent.getSource() == null) {
			return null;
		}
		return m_aspectEvent.getSource().getConnectorModel();
	}

	/**
	 * The wall clock time the event was issued; the constraints check this time.
	 */
	public Date getCreationTime() {
		return m_creationTime;
	}

	public boolean wasTriggered() {
		return m_kind == TRIGGERED;
	}

	public boolean wasRecovered() {
		return m_kind == RECOVERED;
	}

	public String getKindString() {
		if (wasTriggered()) return "triggered";
		if (wasRecovered()) return "recovered";
		return "invoked";
	}

	/**
	 * One line for the alert list: time, rule, what happened, connection and value.
	 */
	public String toString() {
		ConnectorModel cm = getConnectorModel();
		return new SimpleDateFormat("HH:mm:ss").format(getCreationTime()) + " " + m_rule.getName() + " "
				+ getKindString() + (cm != null ? " on " + cm.getName() : "") + " (" + getValue() + ")";
	}
}
