package com.lansatra.common.util;

/**
 * Checks that the code relies on. A failed check throws an AssertionError with its message.
 */
public class Assertion {

	public static void assertTrue(boolean condition) {
		assertTrue(condition, "Assertion failed");
	}

	public static void assertTrue(boolean condition, String message) {
		if (!condition)
			fail(message);
	}

	public static void assertNotNull(Object o) {
		assertTrue(o != null, "Unexpected null");
	}

	public static void assertNotNull(Object o, String message) {
		assertTrue(o != null, message);
	}

	public static void fail(String message) {
		throw new AssertionError(message);
	}
}
