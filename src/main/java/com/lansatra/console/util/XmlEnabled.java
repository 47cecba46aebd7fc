package com.lansatra.console.util;

import org.w3c.dom.Element;

/**
 * This interface should be implemented by classes that
 * are Xml-enabled.
 */
public interface XmlEnabled{

	/**
	 * This method will initialize the instance from an Xml-definition.
	 * @param element Element to initialize values from
	 */
	public void initializeFromXml(Element element);
	/**
	 * This method will save the instance into an Xml format.
	 * @param parent Element to save to
	 */
	public void exportToXml(Element parent);
}
