package com.lansatra.common.util;

/**
 * Debug output to standard error, off unless the system property com.lansatra.debug is true.
 */
public class Debug {
	private static final boolean ENABLED = Boolean.getBoolean("com.lansatra.debug");

	public static void print(String s) {
		if (ENABLED)
			System.err.print(s);
	}

	public static void println(String s) {
		if (ENABLED)
			System.err.println(s);
	}

	public static void exception(Throwable t) {
		if (ENABLED)
			t.printStackTrace();
	}
}
