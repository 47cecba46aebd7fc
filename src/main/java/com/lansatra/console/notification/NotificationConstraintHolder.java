package com.lansatra.console.notification;

import com.lansatra.console.util.XmlToolkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The ordered constraints of a rule. An event is valid only when every constraint validates it.
 */
public class NotificationConstraintHolder {

	private final List m_constraints = new ArrayList();

	public NotificationConstraintHolder() {
	}

	/**
	 * The live list; the wizard editors edit its constraints in place.
	 */
	public List getConstraintList() {
		return m_constraints;
	}

	public void addConstraint(NotificationConstraint constraint) {
		m_constraints.add(constraint);
	}

	/**
	 * True when every constraint validates the event, and so also when there is none.
	 */
	public boolean validate(NotificationEvent e) {
		Iterator iter = m_constraints.iterator();
		while (iter.hasNext()) {
			if (!((NotificationConstraint) iter.next()).validate(e)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Appends &lt;constraints&gt; to the rule element with one &lt;constraint&gt; per constraint,
	 * holding its class and its own settings.
	 */
	public void exportToXml(Element ruleNode) {
		Element constraints = XmlToolkit.addChildElement(ruleNode, "constraints");
		Iterator iter = m_constraints.iterator();
		while (iter.hasNext()) {
			NotificationConstraint constraint = (NotificationConstraint) iter.next();
			Element node = XmlToolkit.addChildElement(constraints, "constraint");
			XmlToolkit.setSetting(node, "constraint_class", constraint.getClass().getName());
			constraint.exportToXml(node);
		}
	}

	/**
	 * Reads the &lt;constraint&gt; children of a &lt;constraints&gt; element. Returns false if a
	 * constraint class could not be created.
	 */
	public boolean initializeFromXml(Element constraintsNode) {
		m_constraints.clear();
		Iterator iter = XmlToolkit.getChildNodesByTag(constraintsNode, "constraint").iterator();
		while (iter.hasNext()) {
			Element node = (Element) iter.next();
			NotificationConstraint constraint = (NotificationConstraint) NotificationRule
					.createInstance(XmlToolkit.getSetting(node, "constraint_class", null));
			if (constraint == null) {
				return false;
			}
			constraint.initializeFromXml(node);
			addConstraint(constraint);
		}
		return true;
	}
}
