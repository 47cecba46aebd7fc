package com.lansatra.console.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Settings are kept as child elements holding text.
 */
public class XmlToolkit {

	/**
	 * A new document with the console root element.
	 */
	public static Document createNewDocument() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(Settings.ROOT));
			return doc;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Appends a new child element and returns it.
	 */
	public static Element addChildElement(Element parent, String tag) {
		Element child = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(child);
		return child;
	}

	/**
	 * The first direct child with the tag, created when missing.
	 */
	public static Element getElement(Element parent, String tag) {
		Element child = findChild(parent, tag);
		return child != null ? child : addChildElement(parent, tag);
	}

	/**
	 * The direct child elements with the tag, in document order.
	 */
	public static List getChildNodesByTag(Element parent, String tag) {
		List list = new ArrayList();
		if (parent == null)
			return list;
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element && tag.equals(n.getNodeName()))
				list.add(n);
		}
		return list;
	}

	public static String getSetting(Element parent, String name, String defaultValue) {
		Element child = parent == null ? null : findChild(parent, name);
		return child == null ? defaultValue : getStringValue(child);
	}

	/**
	 * Sets the text of the child element with the name; null removes the child.
	 */
	public static void setSetting(Element parent, String name, String value) {
		Element child = findChild(parent, name);
		if (value == null) {
			if (child != null)
				parent.removeChild(child);
			return;
		}
		setStringValue(child != null ? child : addChildElement(parent, name), value);
	}

	public static String getStringValue(Element e) {
		return e.getTextContent().trim();
	}

	public static void setStringValue(Element e, String value) {
		e.setTextContent(value);
	}

	private static Element findChild(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && tag.equals(n.getNodeName()))
				return (Element) n;
		return null;
	}
}
