package com.lansatra.console.util;

import com.lansatra.console.aspect.AspectEvent;

/**
 * A collection of aspect value filters. They all represent unknown data in the
 * same manner, and will take a number of parameters to filter, converting the
 * numerical input to a nicer String based on the type of aspect being filtered.
 */
public final class AspectViewToolkit {
	/**
	 * Shared placeholder that every filter here returns for a null value or a null event.
	 */
	public static final String NULL_VALUE_REPRESENTATION = "<unknown>";

	private AspectViewToolkit() {
		// hide creation
	}

	/**
	 * Filter an aspect value to represent the number of kilo bytes, eg 'value/1024'
	 * 
	 * @param value
	 *            is the value to be filtered
	 * @return a String representing the filtered value
	 */
	public static String filteredBytesRepresentation(Number value) {
		if (value == null) {
			return NULL_VALUE_REPRESENTATION;
		}
		// The fraction is dropped twice: longValue() truncates, then the division rounds toward
		// zero. For example, 1536 gives "1 KB" and 1023 gives "0 KB".
		long returnValue = value.longValue();
		return new StringBuffer().append(returnValue / 1024).append(" KB")
				.toString();
	}

	/**
	 * Filter an aspect value to represent the number of kilo bytes, eg 'value/1024'
	 * 
	 * @param event
	 *            is the AspectEvent to be filtered
	 * @return a String representing the filtered value
	 */
	public static String filteredBytesRepresentation(AspectEvent event) {
		if (event == null) {
			return NULL_VALUE_REPRESENTATION;
		}
		// The event's value must be a Number or null. Any other type fails the cast.
		return filteredBytesRepresentation((Number) event.getValue());
	}

	/**
	 * Filter an aspect value to represent the elapsed time in a human readable
	 * format, eg "299 days,  9 h, 21 min, 34 s"
	 * 
	 * @param value
	 *            the value to filter
	 * @return a String representing the filtered value
	 */

	public static String filteredElapsedTimeRepresentation(Number value) {
		if (value == null) {
			return NULL_VALUE_REPRESENTATION;
		}
		// The value must be a Long. Other Number types fail this cast.
		long uptime = ((Long) value).longValue();
		// All units are milliseconds. Leftover milliseconds below one second are dropped.
		final long DAY = 24 * 60 * 60 * 1000;
		final long HOUR = 60 * 60 * 1000;
		final long MIN = 60 * 1000;
		final long SEC = 1000;

		// For example, 90061000 ms splits into 1 day, 1 h, 1 min and 1 s, and renders as "  1
		// days,  1 h,  1 min,  1 s".
		long days = uptime / DAY;
		uptime %= DAY;
		long hours = uptime / HOUR;
		uptime %= HOUR;
		long mins = uptime / MIN;
		uptime %= MIN;
		long secs = uptime / SEC;

		StringBuffer sb = new StringBuffer(32);
		appendPaddedLong(sb, days, 3 /* minimumWidth */);
		sb.append(" days, ");

		appendPaddedLong(sb, hours, 2 /* minimumWidth */);
		sb.append(" h, ");

		appendPaddedLong(sb, mins, 2 /* minimumWidth */);
		sb.append(" min, ");

		appendPaddedLong(sb, secs, 2 /* minimumWidth */);
		sb.append(" s");

		return sb.toString();
	}

	/**
	 * Filter an aspect value to be more readable by inserting extra spaces.
	 * 'Value' is interpreted as a long
	 * 
	 * @param value
	 *            is the value to be filtered
	 * @param minimumWidth
	 *            specifies the minimum number of spaces to allocate
	 * @return a String representing the filtered value
	 */
	public static String filteredLongRepresentation(Number value,
			int minimumWidth) {
		if (value == null) {
			return NULL_VALUE_REPRESENTATION;
		}
		long returnValue = value.longValue();
		// The argument is only the initial capacity. A negative minimumWidth makes this
		// constructor throw NegativeArraySizeException.
		StringBuffer sb = new StringBuffer(minimumWidth); // start with a buffer
															// equal to
		// 'minimumWidth'
		appendPaddedLong(sb, returnValue, minimumWidth);
		return sb.toString();
	}

	/**
	 * Filter an aspect value to be more readable by inserting extra spaces.
	 * 'Value' is interpreted as a long
	 * 
	 * @param event
	 *            is the AspectEvent to be filtered
	 * @param minimumWidth
	 *            specifies the minimum number of spaces to allocate
	 * @return a String representing the filtered value
	 */
	public static String filteredLongRepresentation(AspectEvent event,
			int minimumWidth) {
		if (event == null) {
			return NULL_VALUE_REPRESENTATION;
		}
		return filteredLongRepresentation((Number) event.getValue(),
				minimumWidth);
	}

	/**
	 * Filter an aspect value. Performs a toString() on the value and returns it.
	 * Returns "<unknown>" if null.
	 * 
	 * @param value
	 *            is the value to be filtered
	 * @return A string representation of the value.
	 */
	public static String filteredObjectRepresentation(Object value) {
		if (value == null) {
			return NULL_VALUE_REPRESENTATION;
		}
		return value.toString();
	}

	/**
	 * Filter an aspect value. Performs a toString() on the value and returns it.
	 * Returns "<unknown>" if null.
	 * 
	 * @param event
	 *            is the AspectEvent to be filtered
	 * @return A string representation of the value.
	 */
	public static String filteredObjectRepresentation(AspectEvent event) {
		if (event == null) {
			return NULL_VALUE_REPRESENTATION;
		}
		return filteredObjectRepresentation((event.getValue()));
	}

	/**
	 * Private utility for appending a long.
	 * 
	 * @param destination
	 *            is the destination of the appending
	 * @param value
	 *            is the value to be appended
	 * @param minimumWidth
	 *            specifies the minimum width of the resulting String
	 */
	private static void appendPaddedLong(StringBuffer destination, long value,
			int minimumWidth) {
		String valueString = Long.toString(value);
		// Pads on the left with spaces and never truncates. For example, 7 at width 3 gives "  7",
		// and 1234 at width 3 gives "1234". A minus sign counts toward the width.
		for (int i = 0; i < minimumWidth - valueString.length(); i++) {
			destination.append(' ');
		}
		destination.append(valueString);
	}
}
