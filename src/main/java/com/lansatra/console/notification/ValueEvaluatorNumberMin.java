package com.lansatra.console.notification;

import com.lansatra.console.util.XmlToolkit;

import org.w3c.dom.Element;

public class ValueEvaluatorNumberMin implements ValueEvaluator {

	private double m_min;

	/**
	 * Leaves the minimum at 0 until setMin or initializeFromXml is called.
	 */
	public ValueEvaluatorNumberMin() {
	}

	public ValueEvaluatorNumberMin(double min) {
		m_min = min;
	}

	/**
	 * Update with a new value that should be compared to the minimum value
	 */
	public boolean triggerOn(Object val) {
		// Non-numeric values, null included, never trigger.
		if (!(val instanceof Number)) {
			return false;
		}
		return triggerOn(((Number) val).doubleValue());
	}

	/**
	 * Update with a new value that should be compared to the minimum value
	 */
	private boolean triggerOn(double val) {
		// Strictly less: with a minimum of 5, 5.0 does not trigger and 4.9 does.
		if (val < m_min) {
			return true;
		}
		return false;
	}

	public double getMin() {
		return m_min;
	}

	public void setMin(double minValue) {
		m_min = minValue;
	}

	public void initializeFromXml(Element node) {
		// A missing minvalue setting yields a minimum of 0.
		setMin(Double.parseDouble(XmlToolkit.getSetting(node, "minvalue", "0")));
	}

	public void exportToXml(Element parentNode) {
		Element evalNode = XmlToolkit.addChildElement(parentNode, "value_evaluator");
		XmlToolkit.setSetting(evalNode, "value_evaluator_class", this.getClass().getName());
		XmlToolkit.setSetting(evalNode, "minvalue", Double.toString(getMin()));
	}

	public String toString() {
		return "value < " + m_min;
	}
}
