/*
 * Names an exception class to be counted, plus a flag for whether subclasses count too, and saves
 * or restores itself through XML settings. Equality and hashCode use only the class name, so two
 * identifiers that differ only in the flag are equal and hash the same.
 */
package com.lansatra.console.exceptioncount;

import com.lansatra.console.util.XmlEnabled;
import com.lansatra.console.util.XmlToolkit;

import org.w3c.dom.Element;

public class ExceptionIdentifier implements XmlEnabled {
	private String m_className;
	private boolean m_includeSubclasses;

	/**
	 * Leaves both fields unset for initializeFromXml to fill in.
	 */
	public ExceptionIdentifier() {

	}

	public ExceptionIdentifier(String className, boolean includeSubclasses) {
		m_className = className;
		m_includeSubclasses = includeSubclasses;
	}

	public String getClassName() {
		return m_className;
	}

	public boolean isIncludeSubclasses() {
		return m_includeSubclasses;
	}

	public String toString() {
		return m_className;
	}

	public boolean equals(Object obj) {
		if (obj instanceof ExceptionIdentifier) {
			return getClassName().equals(
					((ExceptionIdentifier) obj).getClassName());
		} else {
			// For a non-identifier this is an identity check, which is false for any object of
			// another type.
			return super.equals(obj);
		}
	}

	public int hashCode() {
		return getClassName().hashCode();
	}

	public void exportToXml(Element parentNode) {
		Element exceptionNode = XmlToolkit
				.addChildElement(parentNode, "exception");
		XmlToolkit.setSetting(exceptionNode, "exception_class_name",
				getClassName());
		// The flag is stored as the text "true" or "false".
		XmlToolkit.setSetting(exceptionNode, "include_subclasses", "" + isIncludeSubclasses());
	}

	public void initializeFromXml(Element parentNode) {
		Element classNameNode = XmlToolkit.getElement(parentNode,
				"exception_class_name");
		Element includeSubclassesNode = XmlToolkit.getElement(parentNode,
				"include_subclasses");

		m_className = XmlToolkit.getStringValue(classNameNode);
		// Boolean.valueOf reads any text other than "true" (ignoring case), including null, as
		// false.
		m_includeSubclasses = Boolean.valueOf(
				XmlToolkit.getStringValue(includeSubclassesNode)).booleanValue();
	}
}
