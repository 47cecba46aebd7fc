package com.lansatra.console.notification;

import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.util.XmlToolkit;

import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Element;

/**
 * Decides when a rule notifies: a notification type, a value evaluator, and the advanced
 * settings (notify on trigger and/or on recovery, sustain time and limit period, in ms).
 * It triggers on the flank: only when the evaluator's verdict changes. One trigger serves the
 * aspects of many connections, so its state is kept per aspect.
 */
public class NotificationTrigger {

	/** Bit of getTriggerOn: notify when the condition starts holding */
	public static final int TRIGGER_ON_TRIGGER = 1;
	/** Bit of getTriggerOn: notify when the condition stops holding */
	public static final int TRIGGER_ON_RECOVERY = 2;
	/** Result of evaluate: nothing to notify */
	public static final int NONE = 0;

	private NotificationType m_notificationType;
	private ValueEvaluator m_valueEvaluator;
	private int m_triggerOn = TRIGGER_ON_TRIGGER;
	private long m_limitTime;
	private long m_sustainTime;

	/** aspect -> State */
	private final Map m_states = new WeakHashMap();

	/** The trigger state of one aspect */
	private static class State {
		boolean m_triggered;
		long m_conditionSince = -1;
		long m_lastNotification = -1;
	}

	public NotificationTrigger() {
	}

	public NotificationTrigger(NotificationType type, ValueEvaluator evaluator) {
		m_notificationType = type;
		m_valueEvaluator = evaluator;
	}

	/**
	 * Feeds one value of one aspect. Returns TRIGGER_ON_TRIGGER when the condition has now held for
	 * the sustain time, TRIGGER_ON_RECOVERY when it stopped holding, NONE otherwise and also when
	 * that flank is not wanted or comes within the limit period of the last notification. Null
	 * values (pushed on disconnect) are skipped. Times are the aspect event timestamps.
	 */
	public synchronized int evaluate(AspectEvent e) {
		if (e.getValue() == null || m_valueEvaluator == null) {
			return NONE;
		}
		State state = (State) m_states.get(e.getSource());
		if (state == null) {
			state = new State();
			m_states.put(e.getSource(), state);
		}
		long now = e.getTimestamp();
		int flank = NONE;
		if (m_valueEvaluator.triggerOn(e.getValue())) {
			if (state.m_conditionSince < 0) {
				state.m_conditionSince = now;
			}
			if (!state.m_triggered && now - state.m_conditionSince >= m_sustainTime) {
				state.m_triggered = true;
				flank = TRIGGER_ON_TRIGGER;
			}
		} else {
			state.m_conditionSince = -1;
			if (state.m_triggered) {
				state.m_triggered = false;
				flank = TRIGGER_ON_RECOVERY;
			}
		}
		if ((flank & m_triggerOn) == 0) {
			return NONE;
		}
		if (m_limitTime > 0 && state.m_lastNotification >= 0 && now - state.m_lastNotification < m_limitTime) {
			return NONE;
		}
		state.m_lastNotification = now;
		return flank;
	}

	public NotificationType getNotificationType() {
		return m_notificationType;
	}

	public ValueEvaluator getValueEvaluator() {
		return m_valueEvaluator;
	}

	/**
	 * Bit mask of TRIGGER_ON_TRIGGER and TRIGGER_ON_RECOVERY.
	 */
	public int getTriggerOn() {
		return m_triggerOn;
	}

	public void setTriggerOn(int triggerOn) {
		m_triggerOn = triggerOn;
	}

	/**
	 * The minimum time in ms between two notifications of one aspect, 0 for none.
	 */
	public long getLimitTime() {
		return m_limitTime;
	}

	public void setLimitTime(long limitTime) {
		m_limitTime = limitTime;
	}

	/**
	 * How long in ms the condition must hold before it counts as triggered, 0 for at once.
	 */
	public long getSustainTime() {
		return m_sustainTime;
	}

	public void setSustainTime(long sustainTime) {
		m_sustainTime = sustainTime;
	}

	/**
	 * Writes the settings into the given &lt;trigger&gt; element.
	 */
	public void exportToXml(Element triggerNode) {
		XmlToolkit.setSetting(triggerNode, "notification_type_name", m_notificationType.getName());
		XmlToolkit.setSetting(triggerNode, "trigger_on_what", String.valueOf(m_triggerOn));
		XmlToolkit.setSetting(triggerNode, "trigger_limit_period", String.valueOf(m_limitTime));
		XmlToolkit.setSetting(triggerNode, "trigger_sustain_time", String.valueOf(m_sustainTime));
		if (m_valueEvaluator != null) {
			m_valueEvaluator.exportToXml(triggerNode);
		}
	}

	/**
	 * Reads a &lt;trigger&gt; element. An unknown type or evaluator class leaves it null.
	 */
	public void initializeFromXml(Element triggerNode) {
		m_notificationType = NotificationTypeRegistry.getTypeNamed(XmlToolkit.getSetting(triggerNode, "notification_type_name", null));
		m_triggerOn = Integer.parseInt(XmlToolkit.getSetting(triggerNode, "trigger_on_what", "1"));
		m_limitTime = Long.parseLong(XmlToolkit.getSetting(triggerNode, "trigger_limit_period", "0"));
		m_sustainTime = Long.parseLong(XmlToolkit.getSetting(triggerNode, "trigger_sustain_time", "0"));
		Element evaluatorNode = XmlToolkit.getElement(triggerNode, "value_evaluator");
		m_valueEvaluator = (ValueEvaluator) NotificationRule.createInstance(XmlToolkit.getSetting(evaluatorNode, "value_evaluator_class", null));
		if (m_valueEvaluator != null) {
			m_valueEvaluator.initializeFromXml(evaluatorNode);
		}
	}
}
