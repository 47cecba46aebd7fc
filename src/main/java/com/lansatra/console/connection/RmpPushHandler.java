package com.lansatra.console.connection;

/**
 * Receives the values that the monitored JVM pushes for subscriptions. Called on the
 * connection's delivery thread, never on the thread that reads replies.
 */
public interface RmpPushHandler {
	void dispatch(long subscriptionID, long timestamp, String aspectRmpName, String aspectValue);
}
