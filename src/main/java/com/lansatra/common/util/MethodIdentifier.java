/*
 * Identifies a method by class name, method name and formal descriptor, built either from the
 * three parts or from a reflected Method whose descriptor text comes from MethodType. The readable
 * forms take the parameter list from the descriptor and show "?" when it is null. Equality and
 * hashing treat a null descriptor as matching only another null one.
 */
package com.lansatra.common.util;

import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

/**
 * Identifies a method in a (remote) JVM by class name, method name and formal descriptor. Equal
 * when all three are equal.
 */
public final class MethodIdentifier implements Serializable {
	private String m_className;
	private String m_methodName;
	private MethodDescriptor m_descriptor;

	/**
	 * @param descriptor may be null when a stored descriptor could not be read
	 */
	public MethodIdentifier(String className, String methodName, MethodDescriptor descriptor) {
		m_className = className;
		m_methodName = methodName;
		m_descriptor = descriptor;
	}

	public MethodIdentifier(Method method) throws MalformedDescriptorException {
		// toMethodDescriptorString gives the JVM form, e.g. String.indexOf(String, int) gives
		// "(Ljava/lang/String;I)I", which MethodDescriptor then parses again.
		this(method.getDeclaringClass().getName(), method.getName(), new MethodDescriptor(
				MethodType.methodType(method.getReturnType(), method.getParameterTypes()).toMethodDescriptorString()));
	}

	public String getClassName() {
		return m_className;
	}

	public String getMethodName() {
		return m_methodName;
	}

	public MethodDescriptor getDescriptor() {
		return m_descriptor;
	}

	/**
	 * @return e.g. "java.lang.StringBuffer.append(java.lang.String)"
	 */
	public String getHumanReadable() {
		return m_className + "." + m_methodName + "(" + (m_descriptor == null ? "?" : m_descriptor.getParameterList(true)) + ")";
	}

	/**
	 * @return e.g. "StringBuffer.append(String)"
	 */
	public String getNonQualifiedHumanReadable() {
		// lastIndexOf returns -1 for a class without a package, so substring(0) keeps the whole
		// name; "java.lang.StringBuffer" gives "StringBuffer".
		return m_className.substring(m_className.lastIndexOf('.') + 1) + "." + m_methodName + "("
				+ (m_descriptor == null ? "?" : m_descriptor.getParameterList(false)) + ")";
	}

	public boolean equals(Object o) {
		if (!(o instanceof MethodIdentifier)) {
			return false;
		}
		MethodIdentifier other = (MethodIdentifier) o;
		// Class and method names are dereferenced here and in hashCode, so identifiers that are
		// compared or hashed need both set.
		return m_className.equals(other.m_className) && m_methodName.equals(other.m_methodName)
				&& (m_descriptor == null ? other.m_descriptor == null : m_descriptor.equals(other.m_descriptor));
	}

	public int hashCode() {
		// Uses the same three parts as equals, so equal identifiers hash alike; a null descriptor
		// adds 0.
		return m_className.hashCode() * 31 + m_methodName.hashCode() * 7 + (m_descriptor == null ? 0 : m_descriptor.hashCode());
	}

	public String toString() {
		return getHumanReadable();
	}
}
