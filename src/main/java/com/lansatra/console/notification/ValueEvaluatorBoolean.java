/*
 * Evaluator that fires when the given value is Boolean true; it holds no settings, so XML import
 * reads nothing and export writes only its class name.
 */
package com.lansatra.console.notification;

import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import org.w3c.dom.Element;

public class ValueEvaluatorBoolean implements ValueEvaluator, XmlEnabled {

	public ValueEvaluatorBoolean() {
	}

	/*
	 * @see ValueEvaluator#triggerOn(Object)
	 */
	public boolean triggerOn(Object val) {

		// A non-Boolean argument throws ClassCastException, and null throws NullPointerException.
		return ((Boolean) val).booleanValue();
	}

	public void initializeFromXml(Element node) {
		// no settings to read
	}

	public void exportToXml(Element parentNode) {
		Element evalNode = XmlToolkit.addChildElement(parentNode, "value_evaluator");
		XmlToolkit.setSetting(evalNode, "value_evaluator_class", this.getClass().getName());
	}

	public String toString() {
		return "boolean true";
	}
}
