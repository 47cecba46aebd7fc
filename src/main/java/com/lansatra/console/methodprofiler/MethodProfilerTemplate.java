/*
 * Holds a template name and its own list of method identifiers, read from and written to an XML
 * element through the identifier serializer. Replacing the list with setMethodIdentifiers copies
 * it and fires a state change through the delegate, which the holding collection turns into a
 * content-change event. The constructors and initializeFromXml set the list without firing.
 */
package com.lansatra.console.methodprofiler;

import com.lansatra.console.event.ChangeListenerDelegate;
import com.lansatra.console.event.ChangeProvider;
import com.lansatra.console.util.MethodIdentifierXMLSerializer;
import com.lansatra.console.util.Settings;
import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;

/**
 * A named list of methods to profile. Changing the methods tells the change listeners (the
 * TemplateCollection holding it).
 */
public class MethodProfilerTemplate implements XmlEnabled, ChangeProvider {
	private String m_name;
	private List m_methodIdentifiers = new LinkedList();
	/**
	 * Fires with this template as the event source, which is how a listener learns which template
	 * changed.
	 */
	private ChangeListenerDelegate m_delegate = new ChangeListenerDelegate(this);

	/**
	 * An empty template, to be read with initializeFromXml.
	 */
	public MethodProfilerTemplate() {
	}

	public MethodProfilerTemplate(String name, List methodIdentifiers) {
		m_name = name;
		// Copied, so later edits to the caller's list don't reach the template.
		m_methodIdentifiers = new LinkedList(methodIdentifiers);
	}

	public String getName() {
		return m_name;
	}

	/**
	 * The live list: edits made through it change the template but fire no change event.
	 */
	public List getMethodIdentifiers() {
		return m_methodIdentifiers;
	}

	public void setMethodIdentifiers(List methodIdentifiers) {
		m_methodIdentifiers = new LinkedList(methodIdentifiers);
		m_delegate.fireStateChanged();
	}

	public void initializeFromXml(Element element) {
		m_name = XmlToolkit.getSetting(element, Settings.MP_TEMPLATE_NAME, "");
		m_methodIdentifiers = new LinkedList();
		// Reads every method-identifier child in document order; the old list is dropped first, so
		// a second call replaces it rather than appending.
		for (Iterator iter = XmlToolkit.getChildNodesByTag(element, Settings.MP_METHOD_IDENTIFIER).iterator(); iter.hasNext();) {
			m_methodIdentifiers.add(MethodIdentifierXMLSerializer.createMethodIdentifierFromXml((Element) iter.next()));
		}
	}

	/**
	 * Writes into the given template element; null identifiers are skipped.
	 */
	public void exportToXml(Element element) {
		XmlToolkit.setSetting(element, Settings.MP_TEMPLATE_NAME, m_name);
		for (Iterator iter = m_methodIdentifiers.iterator(); iter.hasNext();) {
			Object identifier = iter.next();
			// A non-null entry is cast to MethodIdentifier, so any other type in the list throws
			// ClassCastException here.
			if (identifier != null) {
				MethodIdentifierXMLSerializer.serializeMethodIdentifier(
						XmlToolkit.addChildElement(element, Settings.MP_METHOD_IDENTIFIER),
						(com.lansatra.common.util.MethodIdentifier) identifier);
			}
		}
	}

	public void addChangeListener(ChangeListener listener) {
		m_delegate.addChangeListener(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		m_delegate.removeChangeListener(listener);
	}
}
