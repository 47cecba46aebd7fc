/*
 * Converts arrays of MethodIdentifier to the "!"-separated list text and parses that text back.
 * Encoding writes each method's three fields joined by "#". Decoding splits on "!" and then on the
 * first two "#", and leaves the descriptor text to MethodDescriptor to check.
 */
package com.lansatra.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Method lists as text, as sent in RRCL replies, COMP values and OPEN/OPDI arguments: "!" followed
 * by the methods separated by "!", each as className#methodName#formalDescriptor. The empty list
 * is "!".
 */
public final class ReflectionToolkit {
	private static final String LIST_SEPARATOR = "!";
	private static final char FIELD_SEPARATOR = '#';

	public static String encodeArrayToString(MethodIdentifier[] methods) {
		// The list opens with "!", and each later method is preceded by another one, so two
		// methods give "!a.B#m#()V!c.D#n#(I)V".
		StringBuffer buffer = new StringBuffer(LIST_SEPARATOR);
		for (int i = 0; i < methods.length; i++) {
			if (i > 0) {
				buffer.append(LIST_SEPARATOR);
			}
			buffer.append(methods[i].getClassName()).append(FIELD_SEPARATOR).append(methods[i].getMethodName())
					.append(FIELD_SEPARATOR).append(methods[i].getDescriptor() == null ? "" : methods[i].getDescriptor().getFormalDescriptor());
		}
		return buffer.toString();
	}

	public static MethodIdentifier[] decodeArrayFromString(String encoded) throws MalformedDescriptorException {
		if (encoded == null || !encoded.startsWith(LIST_SEPARATOR)) {
			throw new MalformedDescriptorException("Malformed method list: " + encoded);
		}
		List methods = new ArrayList();
		// Index 1 skips the leading "!", so "!" alone ends the loop at once and yields an empty
		// array.
		int start = 1;
		while (start < encoded.length()) {
			int end = encoded.indexOf(LIST_SEPARATOR, start);
			if (end < 0) {
				end = encoded.length();
			}
			String element = encoded.substring(start, end);
			int first = element.indexOf(FIELD_SEPARATOR);
			int second = element.indexOf(FIELD_SEPARATOR, first + 1);
			// first <= 0 rejects a missing "#" or an empty class name; second <= first + 1 rejects
			// a missing second "#" or an empty method name. MethodDescriptor rejects bad
			// descriptor text, such as an empty one.
			if (first <= 0 || second <= first + 1) {
				throw new MalformedDescriptorException("Malformed method: " + element);
			}
			methods.add(new MethodIdentifier(element.substring(0, first), element.substring(first + 1, second),
					new MethodDescriptor(element.substring(second + 1))));
			// A trailing "!" ends the loop, but "!!" yields an empty element, which the check
			// above rejects.
			start = end + 1;
		}
		return (MethodIdentifier[]) methods.toArray(new MethodIdentifier[methods.size()]);
	}
}
