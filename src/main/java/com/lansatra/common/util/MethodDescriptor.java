package com.lansatra.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The formal (JVM) descriptor of a method, for example <code>(Ljava/lang/String;I)V</code>, checked
 * when created. It also gives the parameter types in readable form.
 */
public final class MethodDescriptor implements Serializable {
	private static final String PRIMITIVES = "BCDFIJSZ";
	private static final String[] PRIMITIVE_NAMES = {"byte", "char", "double", "float", "int", "long", "short", "boolean"};

	private String m_formalDescriptor;
	private String[] m_parameterTypes;

	/**
	 * @param formalDescriptor the descriptor in JVM form
	 * @throws MalformedDescriptorException if the text is not a method descriptor
	 */
	public MethodDescriptor(String formalDescriptor) throws MalformedDescriptorException {
		if (formalDescriptor == null || !formalDescriptor.startsWith("(")) {
			throw new MalformedDescriptorException("Malformed method descriptor: " + formalDescriptor);
		}
		List parameters = new ArrayList();
		try {
			int i = 1;
			while (formalDescriptor.charAt(i) != ')') {
				int end = endOfType(formalDescriptor, i, false);
				parameters.add(typeName(formalDescriptor.substring(i, end)));
				i = end;
			}
			if (endOfType(formalDescriptor, i + 1, true) != formalDescriptor.length()) {
				throw new MalformedDescriptorException("Malformed method descriptor: " + formalDescriptor);
			}
		} catch (IndexOutOfBoundsException e) {
			throw new MalformedDescriptorException("Malformed method descriptor: " + formalDescriptor);
		}
		m_formalDescriptor = formalDescriptor;
		m_parameterTypes = (String[]) parameters.toArray(new String[parameters.size()]);
	}

	public String getFormalDescriptor() {
		return m_formalDescriptor;
	}

	/**
	 * @param qualified whether class names keep their package
	 * @return the parameter types joined with ", ", e.g. "java.lang.String, int[]"
	 */
	public String getParameterList(boolean qualified) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < m_parameterTypes.length; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			String type = m_parameterTypes[i];
			buffer.append(qualified ? type : type.substring(type.lastIndexOf('.') + 1));
		}
		return buffer.toString();
	}

	public boolean equals(Object o) {
		return (o instanceof MethodDescriptor) && m_formalDescriptor.equals(((MethodDescriptor) o).m_formalDescriptor);
	}

	public int hashCode() {
		return m_formalDescriptor.hashCode();
	}

	public String toString() {
		return m_formalDescriptor;
	}

	/**
	 * @return the index just after the field type (or V when allowed) starting at start
	 */
	private static int endOfType(String descriptor, int start, boolean allowVoid) throws MalformedDescriptorException {
		int i = start;
		while (descriptor.charAt(i) == '[') {
			i++;
		}
		char c = descriptor.charAt(i);
		if (PRIMITIVES.indexOf(c) >= 0 || (c == 'V' && allowVoid && i == start)) {
			return i + 1;
		}
		int semicolon = descriptor.indexOf(';', i);
		if (c != 'L' || semicolon <= i + 1) {
			throw new MalformedDescriptorException("Malformed method descriptor: " + descriptor);
		}
		return semicolon + 1;
	}

	/**
	 * Turns one field type such as "[Ljava/lang/String;" into "java.lang.String[]".
	 */
	private static String typeName(String fieldType) {
		int dimensions = fieldType.lastIndexOf('[') + 1;
		String element = fieldType.substring(dimensions);
		StringBuffer name = new StringBuffer();
		if (element.charAt(0) == 'L') {
			name.append(element.substring(1, element.length() - 1).replace('/', '.'));
		} else {
			name.append(PRIMITIVE_NAMES[PRIMITIVES.indexOf(element.charAt(0))]);
		}
		for (int i = 0; i < dimensions; i++) {
			name.append("[]");
		}
		return name.toString();
	}
}
