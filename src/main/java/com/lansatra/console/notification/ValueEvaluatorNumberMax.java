package com.lansatra.console.notification;

import com.lansatra.console.util.XmlToolkit;

import org.w3c.dom.Element;

public class ValueEvaluatorNumberMax implements ValueEvaluator {

	private double m_max;

	/**
	 * Leaves the maximum at 0 until setMax or initializeFromXml is called.
	 */
	public ValueEvaluatorNumberMax() {
	}

	public ValueEvaluatorNumberMax(double max) {
		m_max = max;
	}

	/**
	 * Update with a new value that should be compared to the maximum value
	 */
	public boolean triggerOn(Object val) {
		// Non-numeric values, null included, never trigger.
		if (!(val instanceof Number)) {
			return false;
		}
		return triggerOn(((Number) val).doubleValue());
	}

	/**
	 * Update with a new value that should be compared to the maximum value.
	 */
	private boolean triggerOn(double val) {
		// Strictly greater: with a maximum of 10, 10.0 does not trigger and 10.5 does.
		if (val > m_max) {
			return true;
		}
		return false;
	}

	public String toString() {
		return "value > " + m_max;
	}

	public double getMax() {
		return m_max;
	}

	public void setMax(double maxValue) {
		m_max = maxValue;
	}

	public void initializeFromXml(Element node) {
		// A missing maxvalue setting yields a maximum of 0.
		setMax(Double.parseDouble(XmlToolkit.getSetting(node, "maxvalue", "0")));
	}

	public void exportToXml(Element parentNode) {
		Element evalNode = XmlToolkit.addChildElement(parentNode, "value_evaluator");
		XmlToolkit.setSetting(evalNode, "value_evaluator_class", this.getClass().getName());
		XmlToolkit.setSetting(evalNode, "maxvalue", Double.toString(getMax()));
	}
}
