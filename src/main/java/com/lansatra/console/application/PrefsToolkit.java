package com.lansatra.console.application;

import com.lansatra.console.util.XmlToolkit;

import org.w3c.dom.Element;

/**
 * A collection of static utility methods for use when saving and restoring settings.
 */
public final class PrefsToolkit {

/**
 * Sole constructor is private so class cannot be instantiated.
 */
    private PrefsToolkit() {
    }

/**
 * Loads an XML setting into a system property, using defaultValue if the setting is missing.
 * An already existing system property is left unchanged.
 */
	public static void loadXmlToProperty(final Element node,
			                               final String xmlSetting,
										                 final String propertyKey,
										                 final String defaultValue) {

		// Checking if system property exists. If so there will be no attempt of restoring the
	  // setting in the file with the setting of the system property
	  if(System.getProperty(propertyKey) != null) {
			// A property that is already set takes precedence; the XML value is ignored and only a
			// warning is printed.
			System.out.println("Warning, overriding the XML setting " + xmlSetting +
			                   " with the value of the system property " + propertyKey + "!");
		  return;
	  }

	  // Falls back to defaultValue when the node has no such setting.
	  System.setProperty(propertyKey,
	                     XmlToolkit.getSetting(node, xmlSetting, defaultValue));
	}

/**
 * Stores the value of a system property as a setting in the XML node.
 */
	public static void savePropertyToXml(final Element node,
	                                     final String xmlSetting,
		                                   final String propertyKey,
										                 final String defaultValue) {

		// An unset property is saved as defaultValue.
		XmlToolkit.setSetting(node,
		                      xmlSetting,
		                      System.getProperty(propertyKey, defaultValue));

	}
}
