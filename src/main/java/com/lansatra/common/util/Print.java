package com.lansatra.common.util;

/**
 * The lines the console prints for its user: information to standard out, the rest to
 * standard error.
 */
public class Print {

	public static void info(String s) {
		System.out.println(s);
	}

	public static void warning(String s) {
		System.err.println("Warning: " + s);
	}

	public static void error(String s) {
		System.err.println("Error: " + s);
	}

	public static void exception(Throwable t) {
		t.printStackTrace();
	}
}
