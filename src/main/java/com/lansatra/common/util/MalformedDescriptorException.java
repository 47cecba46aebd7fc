package com.lansatra.common.util;

/**
 * Thrown when a formal method descriptor, or a method list built from such descriptors, cannot be
 * parsed.
 */
public class MalformedDescriptorException extends Exception {

	public MalformedDescriptorException(String message) {
		super(message);
	}
}
