package com.lansatra.console.connection;

import com.lansatra.common.rmp.JRockitConnectionException;
import com.lansatra.common.util.Print;
import com.lansatra.console.util.PreferencesKeys;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * A connection to the management server of a monitored JVM (RMP). Frames in both directions are
 * an int length of the rest, a type byte, then fields as DataOutputStream writes them; a string
 * is an int byte length and UTF-8 bytes (-1 for null). The client says hello and the server
 * answers with its time. Requests carry ids and wait for their own replies, so several threads
 * may call at once. Pushed values and system messages are handed on, in order, by a delivery
 * thread of their own, never by the thread that reads replies. An error reply raises a
 * JRockitConnectionException and leaves the link up; a lost link closes the connection and is
 * reported once to the error handler.
 */
public class RmpConnection {
	public static final byte HELLO = 1;
	public static final byte COMMAND = 2;
	public static final byte QUERY = 3;
	public static final byte SUBSCRIBE = 4;
	public static final byte UNSUBSCRIBE = 5;
	public static final byte BOOL = 10;
	public static final byte STRING = 11;
	public static final byte ERROR = 12;
	public static final byte PUSH = 20;
	public static final byte SYSTEM_MESSAGE = 21;
	public static final byte PING = 22;

	private final String m_name;
	private final RmpPushHandler m_pushHandler;
	private final RmpErrorHandler m_errorHandler;
	private final int m_replyTimeout;
	private final Socket m_socket = new Socket();
	private DataInputStream m_in;
	private DataOutputStream m_out;
	private final Map m_waiting = new HashMap();
	private final LinkedList m_deliveries = new LinkedList();
	private volatile boolean m_open;
	private volatile boolean m_closed;
	private volatile boolean m_error;
	private volatile long m_latestTimestamp = -1;
	private long m_nextId = 1;

	/** A reply being waited for. */
	private static class Reply {
		Object m_value;
		boolean m_isError;
		boolean m_done;
	}

	/**
	 * Opens the link and says hello; returns once the server's time is known.
	 *
	 * @throws JRockitConnectionException when the server can't be reached or doesn't answer.
	 */
	public RmpConnection(String serverName, int port, RmpPushHandler pushHandler,
			RmpErrorHandler errorHandler) throws JRockitConnectionException {
		m_name = serverName + ":" + port;
		m_pushHandler = pushHandler;
		m_errorHandler = errorHandler;
		m_replyTimeout = getIntProperty(PreferencesKeys.PROPERTY_RMP_REPLY_TIMEOUT,
				PreferencesKeys.DEFAULT_RMP_REPLY_TIMEOUT);
		int socketTimeout = getIntProperty(PreferencesKeys.PROPERTY_SOCKET_TIMEOUT,
				PreferencesKeys.DEFAULT_SOCKET_TIMEOUT);
		try {
			m_socket.connect(new InetSocketAddress(serverName, port), socketTimeout);
			m_socket.setSoTimeout(socketTimeout);
			m_in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
			m_out = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));
			send(frame(HELLO));
			DataInputStream hello;
			byte type;
			do {
				hello = readFrame();
				type = hello.readByte();
			} while (type == PING);
			if (type != HELLO) {
				throw new IOException("the server did not answer the hello");
			}
			m_latestTimestamp = hello.readLong();
		} catch (IOException e) {
			closeSocket();
			String helpful = (e instanceof UnknownHostException)
				? "The host " + serverName + " is unknown."
				: "No JVM management server answered at " + m_name
					+ ". Check that the JVM is running and that host and port are right.";
			JRockitConnectionException jce =
				new JRockitConnectionException("Could not connect to " + m_name + ": " + e, helpful);
			jce.initCause(e);
			throw jce;
		}
		m_open = true;
		startThread("[Console] RMP reader " + m_name, new Runnable() {
			public void run() {
				readLoop();
			}
		});
		startThread("[Console] RMP delivery " + m_name, new Runnable() {
			public void run() {
				deliveryLoop();
			}
		});
	}

	public boolean isOpen() {
		return m_open;
	}

	/** True when the connection ended because the link failed. */
	public boolean errorHasOccurred() {
		return m_error;
	}

	/** The last server time seen, from the hello or a push; still valid after close. */
	public long getLatestTimestamp() {
		return m_latestTimestamp;
	}

	public synchronized long getNextId() {
		return m_nextId++;
	}

	/**
	 * Closes the link. Does nothing when already closed; tells no handler.
	 */
	public void close() {
		shutDown(null);
	}

	public boolean sendCommand(String command, String argument) throws JRockitConnectionException {
		long id = getNextId();
		return ((Boolean) request(id, frame(COMMAND, id, command, argument))).booleanValue();
	}

	/** Returns the server's answer, never null. */
	public String sendQuery(String query) throws JRockitConnectionException {
		long id = getNextId();
		Object reply = request(id, frame(QUERY, id, query, null));
		return reply == null ? "" : (String) reply;
	}

	/** False when the server refuses the subscription. */
	public boolean sendSubscribe(long subscriptionID, String aspectData, int updateInterval,
			boolean forceUpdate) throws JRockitConnectionException {
		long id = getNextId();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(SUBSCRIBE);
			out.writeLong(id);
			out.writeLong(subscriptionID);
			writeString(out, aspectData);
			out.writeInt(updateInterval);
			out.writeBoolean(forceUpdate);
			return ((Boolean) request(id, bytes.toByteArray())).booleanValue();
		} catch (IOException e) {
			throw new JRockitConnectionException(e.toString());
		}
	}

	/** Ends every subscription of the given data. */
	public boolean sendUnsubscribe(String aspectName) throws JRockitConnectionException {
		long id = getNextId();
		return ((Boolean) request(id, frame(UNSUBSCRIBE, id, aspectName, null))).booleanValue();
	}

	private Object request(long id, byte[] frame) throws JRockitConnectionException {
		if (!m_open) {
			throw new JRockitConnectionException("Not connected to " + m_name);
		}
		Long key = new Long(id);
		Reply reply = new Reply();
		synchronized (m_waiting) {
			m_waiting.put(key, reply);
		}
		try {
			send(frame);
			long end = System.currentTimeMillis() + m_replyTimeout;
			synchronized (reply) {
				long left;
				while (!reply.m_done && m_open && (left = end - System.currentTimeMillis()) > 0) {
					reply.wait(left);
				}
			}
		} catch (IOException e) {
			shutDown(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			synchronized (m_waiting) {
				m_waiting.remove(key);
			}
		}
		synchronized (reply) {
			if (!reply.m_done) {
				throw new JRockitConnectionException(m_open
					? "No reply from " + m_name + " within " + m_replyTimeout + " ms"
					: "The connection to " + m_name + " is closed");
			}
			if (reply.m_isError) {
				throw new JRockitConnectionException((String) reply.m_value);
			}
			return reply.m_value;
		}
	}

	private void readLoop() {
		try {
			while (true) {
				DataInputStream in = readFrame();
				byte type = in.readByte();
				if (type == PUSH) {
					final long timestamp = in.readLong();
					int n = in.readInt();
					final long[] ids = new long[n];
					final String[] names = new String[n];
					final String[] values = new String[n];
					for (int i = 0; i < n; i++) {
						ids[i] = in.readLong();
						names[i] = readString(in);
						values[i] = readString(in);
					}
					m_latestTimestamp = Math.max(m_latestTimestamp, timestamp);
					deliver(new Runnable() {
						public void run() {
							for (int i = 0; i < ids.length && !m_closed; i++) {
								m_pushHandler.dispatch(ids[i], timestamp, names[i], values[i]);
							}
						}
					});
				} else if (type == SYSTEM_MESSAGE) {
					final String text = readString(in);
					deliver(new Runnable() {
						public void run() {
							m_errorHandler.handleSystemMessage(text);
						}
					});
				} else if (type == BOOL || type == STRING || type == ERROR) {
					Reply reply;
					long id = in.readLong();
					synchronized (m_waiting) {
						reply = (Reply) m_waiting.get(new Long(id));
					}
					if (reply != null) {
						synchronized (reply) {
							reply.m_value = type == BOOL ? (Object) Boolean.valueOf(in.readBoolean()) : readString(in);
							reply.m_isError = type == ERROR;
							reply.m_done = true;
							reply.notifyAll();
						}
					}
				}
				// PING and unknown frames only keep the link alive
			}
		} catch (IOException e) {
			shutDown(e);
		}
	}

	/**
	 * Closes the link once; a cause marks a failure, which is reported to the error handler after
	 * the deliveries already queued. Returns false when the link was already closed.
	 */
	private boolean shutDown(Exception cause) {
		synchronized (this) {
			if (!m_open) {
				return false;
			}
			m_error = cause != null;
			m_closed = cause == null;
			m_open = false;
		}
		closeSocket();
		synchronized (m_waiting) {
			for (Iterator i = m_waiting.values().iterator(); i.hasNext();) {
				Object reply = i.next();
				synchronized (reply) {
					reply.notifyAll();
				}
			}
		}
		if (cause != null) {
			final JRockitConnectionException jce = new JRockitConnectionException(
				"The connection to " + m_name + " was lost (" + cause + ")");
			jce.initCause(cause);
			deliver(new Runnable() {
				public void run() {
					m_errorHandler.handleRmpException(jce);
				}
			});
		}
		// the end of the deliveries
		deliver(null);
		return true;
	}

	private void deliver(Runnable delivery) {
		synchronized (m_deliveries) {
			m_deliveries.addLast(delivery);
			m_deliveries.notifyAll();
		}
	}

	/** Runs the deliveries in order; ends at the null that closing the link queues. */
	private void deliveryLoop() {
		while (true) {
			Runnable delivery;
			synchronized (m_deliveries) {
				while (m_deliveries.isEmpty()) {
					try {
						m_deliveries.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				delivery = (Runnable) m_deliveries.removeFirst();
			}
			if (delivery == null) {
				return;
			}
			try {
				delivery.run();
			} catch (Throwable t) {
				Print.exception(t);
			}
		}
	}

	private void send(byte[] frame) throws IOException {
		synchronized (m_out) {
			m_out.writeInt(frame.length);
			m_out.write(frame);
			m_out.flush();
		}
	}

	private DataInputStream readFrame() throws IOException {
		int length = m_in.readInt();
		if (length < 1) {
			throw new IOException("bad frame length " + length);
		}
		byte[] frame = new byte[length];
		m_in.readFully(frame);
		return new DataInputStream(new ByteArrayInputStream(frame));
	}

	private static byte[] frame(byte type) {
		return new byte[] {type};
	}

	/** A frame of a type, a request id and one or two strings. */
	private static byte[] frame(byte type, long id, String first, String second) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(type);
			out.writeLong(id);
			writeString(out, first);
			if (type == COMMAND) {
				writeString(out, second);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public static void writeString(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
		} else {
			byte[] bytes = s.getBytes("UTF-8");
			out.writeInt(bytes.length);
			out.write(bytes);
		}
	}

	public static String readString(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	private void closeSocket() {
		try {
			m_socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void startThread(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static int getIntProperty(String key, String defaultValue) {
		try {
			return Integer.parseInt(System.getProperty(key, defaultValue).trim());
		} catch (NumberFormatException e) {
			return Integer.parseInt(defaultValue);
		}
	}
}
