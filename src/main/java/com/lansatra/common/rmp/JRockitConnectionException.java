package com.lansatra.common.rmp;

/**
 * Thrown when talking to a monitored JVM fails: not connected, the link could not be opened or
 * was lost, no reply came in time, or the JVM answered a request with an error. It may carry a
 * helpful message meant for the user; null when there is none.
 */
public class JRockitConnectionException extends Exception {
	private String m_helpfulMessage;

	public JRockitConnectionException(String message) {
		super(message);
	}

	public JRockitConnectionException(String message, String helpfulMessage) {
		super(message);
		m_helpfulMessage = helpfulMessage;
	}

	/**
	 * Returns a text that tells the user what to check, or null.
	 */
	public String getHelpfulMessage() {
		return m_helpfulMessage;
	}
}
