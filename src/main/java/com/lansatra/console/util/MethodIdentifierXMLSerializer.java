package com.lansatra.console.util;

import com.lansatra.common.util.MalformedDescriptorException;
import com.lansatra.common.util.MethodDescriptor;
import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.console.application.ManagementConsole;

import org.w3c.dom.Element;

/** 
 * Utilities for serializing MethodIdentifiers to and from XMLElements. 
 * 
 * MethodIdentifiers from a JVM can then be remembered by e.g. saving/loading to a settings file.
 */
public final class MethodIdentifierXMLSerializer {

	/** Add a MethodIdentifier as XML to the parentNode.
	 * 
	 * @param parentNode the parentNode of this new element
	 * @param methodIdentifier the MethodIdentifier to serialize
	 */
	public static void serializeMethodIdentifier(Element parentNode, MethodIdentifier methodIdentifier) {
		// These three setting names must match the ones read in createMethodIdentifierFromXml.
		XmlToolkit.setSetting(parentNode, "class_name", methodIdentifier.getClassName());
		XmlToolkit.setSetting(parentNode, "method_name", methodIdentifier.getMethodName());
		// The descriptor is stored in formal form, which the MethodDescriptor constructor parses
		// back.
		XmlToolkit.setSetting(parentNode, "descriptor", methodIdentifier.getDescriptor().getFormalDescriptor());
	}

	/** Create a MethodIdentifier with data extracted from XML in parentNode.
	 * 
	 * 
	 * @param parentNode the node containing the method identifier
	 * @return the created MethodIdentifier
	 */
	public static MethodIdentifier createMethodIdentifierFromXml(Element parentNode) {
		// Missing settings read as empty strings.
		String className = XmlToolkit.getSetting(parentNode, "class_name", "");
		MethodDescriptor methodDescriptor = null;
		try {
			// A malformed descriptor is reported to the GUI manager. The identifier is then still
			// built, with a null descriptor.
			methodDescriptor = new MethodDescriptor(XmlToolkit.getSetting(parentNode, "descriptor", ""));
		} catch (MalformedDescriptorException e) {
			ManagementConsole.getInstance().getGUIManager().handleException(e);
		}
		String methodName = XmlToolkit.getSetting(parentNode, "method_name", "");
		MethodIdentifier methodIdentifier = new MethodIdentifier(className, methodName, methodDescriptor);
		return methodIdentifier;
	}

}
