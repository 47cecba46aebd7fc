package com.lansatra.console.connection;

/**
 * Told about a lost connection and about system messages from the monitored JVM. Called on the
 * connection's delivery thread, never on the thread that reads replies.
 */
public interface RmpErrorHandler {
	void handleRmpException(Exception e);

	void handleSystemMessage(String msg);
}
