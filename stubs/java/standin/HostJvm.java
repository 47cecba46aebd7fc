/*
 * Part of the stand-in JVM of stubs/: a plain stand-in for the monitored JVM's management server,
 * which can't be had here. Run it with
 *   java -cp console.jar standin.HostJvm [port] [-jdp <group> <jdpPort>]
 * It listens on 127.0.0.1 only (port 7090 by default), speaks the console's RMP protocol (see
 * com.lansatra.console.connection.RmpConnection), answers from its own JVM through the areas in
 * AREAS, keeps each client's subscriptions and pushes their values at their interval (always when
 * forced, else when changed). With -jdp it announces itself by JDP every few seconds to that
 * multicast group (TTL 0, over lo). A small workload of its own makes the values move. When it
 * stops it sends each client a system message first.
 */
package standin;

import static com.lansatra.console.connection.RmpConnection.*;

import com.lansatra.common.jdp.JDPPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HostJvm {
	/** The areas asked in turn for each code; each area is one line. */
	static Area[] AREAS = {
		new CoreArea(),
		new MemLeakArea(),
		new ActionsArea(),
		new ProfilerArea(),
	};

	private static final int PING_INTERVAL = 2000;
	private static boolean s_workloadStarted;

	private final ServerSocket m_server;
	private final List m_clients = new ArrayList();
	private volatile boolean m_stopped;

	public static void main(String[] args) throws Exception {
		int port = 7090;
		String group = null;
		int jdpPort = 0;
		for (int i = 0; i < args.length; i++) {
			if ("-jdp".equals(args[i])) {
				group = args[++i];
				jdpPort = Integer.parseInt(args[++i]);
			} else {
				port = Integer.parseInt(args[i]);
			}
		}
		final HostJvm host = start(port);
		if (group != null) {
			host.announce(group, jdpPort, 3000);
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				host.stop();
			}
		});
		System.out.println("Stand-in JVM listening on 127.0.0.1:" + port
			+ (group != null ? ", announcing to " + group + ":" + jdpPort : ""));
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Starts a server on 127.0.0.1 at the port, in this JVM. */
	public static HostJvm start(int port) throws IOException {
		HostJvm host = new HostJvm(port);
		startWorkload();
		return host;
	}

	private HostJvm(int port) throws IOException {
		m_server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon("stand-in accept " + port, new Runnable() {
			public void run() {
				acceptLoop();
			}
		});
	}

	public int getPort() {
		return m_server.getLocalPort();
	}

	/** Announces this server by JDP every intervalMs to the group and port, TTL 0, over lo. */
	public void announce(final String group, final int jdpPort, final int intervalMs) throws IOException {
		final MulticastSocket socket = new MulticastSocket();
		socket.setTimeToLive(0);
		socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
		final byte[] data = new JDPPacket("127.0.0.1", getPort()).toByteArray();
		final InetAddress groupAddress = InetAddress.getByName(group);
		daemon("stand-in JDP", new Runnable() {
			public void run() {
				try {
					while (!m_stopped) {
						socket.send(new DatagramPacket(data, data.length, groupAddress, jdpPort));
						Thread.sleep(intervalMs);
					}
				} catch (Exception e) {
					System.err.println("JDP announcing stopped: " + e);
				}
				socket.close();
			}
		});
	}

	/** Sends each client a system message, then closes everything. */
	public void stop() {
		if (m_stopped) {
			return;
		}
		m_stopped = true;
		try {
			m_server.close();
		} catch (IOException e) {
			// closed anyway
		}
		Client[] clients;
		synchronized (m_clients) {
			clients = (Client[]) m_clients.toArray(new Client[0]);
		}
		for (int i = 0; i < clients.length; i++) {
			clients[i].send(SYSTEM_MESSAGE, -1, "The JVM at 127.0.0.1:" + getPort() + " is shutting down.");
			clients[i].close();
		}
	}

	private void acceptLoop() {
		try {
			while (!m_stopped) {
				Client client = new Client(m_server.accept());
				synchronized (m_clients) {
					m_clients.add(client);
				}
				daemon("stand-in client", client);
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/** One subscription of a client. */
	private static class Subscription {
		long m_id;
		String m_data;
		int m_interval;
		boolean m_force;
		Area.Sampler m_sampler;
		long m_due;
		String m_last;
		volatile boolean m_removed;
	}

	/** One connected console: reads its requests and pushes its subscriptions. */
	private class Client implements Runnable {
		private final Socket m_socket;
		private final DataInputStream m_in;
		private final DataOutputStream m_out;
		private final Map m_subscriptions = new HashMap();

		Client(Socket socket) throws IOException {
			m_socket = socket;
			m_in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			m_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		public void run() {
			daemon("stand-in pusher", new Runnable() {
				public void run() {
					pushLoop();
				}
			});
			try {
				while (true) {
					byte[] frame = new byte[m_in.readInt()];
					m_in.readFully(frame);
					handle(new DataInputStream(new ByteArrayInputStream(frame)));
				}
			} catch (IOException e) {
				close();
			}
		}

		private void handle(DataInputStream in) throws IOException {
			byte type = in.readByte();
			if (type == HELLO) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeByte(HELLO);
				out.writeLong(System.currentTimeMillis());
				write(bytes.toByteArray());
				return;
			}
			long id = in.readLong();
			try {
				if (type == COMMAND) {
					String code = readString(in);
					String arg = readString(in);
					for (int i = 0; i < AREAS.length; i++) {
						Boolean answer = AREAS[i].command(code, arg);
						if (answer != null) {
							send(BOOL, id, answer);
							return;
						}
					}
					send(ERROR, id, "Unknown command " + code);
				} else if (type == QUERY) {
					String query = readString(in);
					String code = query.length() < 4 ? query : query.substring(0, 4);
					String arg = query.length() < 4 ? "" : query.substring(4);
					for (int i = 0; i < AREAS.length; i++) {
						String answer = AREAS[i].query(code, arg);
						if (answer != null) {
							send(STRING, id, answer);
							return;
						}
					}
					send(ERROR, id, "Unknown query " + code);
				} else if (type == SUBSCRIBE) {
					Subscription s = new Subscription();
					s.m_id = in.readLong();
					s.m_data = readString(in);
					s.m_interval = Math.max(100, in.readInt());
					s.m_force = in.readBoolean();
					s.m_due = System.currentTimeMillis();
					String code = s.m_data.length() < 4 ? s.m_data : s.m_data.substring(0, 4);
					for (int i = 0; i < AREAS.length && s.m_sampler == null; i++) {
						s.m_sampler = AREAS[i].subscribe(code, s.m_data.substring(code.length()));
					}
					if (s.m_sampler != null) {
						synchronized (m_subscriptions) {
							m_subscriptions.put(new Long(s.m_id), s);
						}
					}
					send(BOOL, id, Boolean.valueOf(s.m_sampler != null));
				} else if (type == UNSUBSCRIBE) {
					String data = readString(in);
					boolean found = false;
					synchronized (m_subscriptions) {
						for (Iterator i = m_subscriptions.values().iterator(); i.hasNext();) {
							Subscription s = (Subscription) i.next();
							if (s.m_data.equals(data)) {
								s.m_removed = true;
								i.remove();
								found = true;
							}
						}
					}
					send(BOOL, id, Boolean.valueOf(found));
				}
			} catch (Exception e) {
				send(ERROR, id, e.getMessage() != null ? e.getMessage() : e.toString());
			}
		}

		private void pushLoop() {
			long lastWrite = System.currentTimeMillis();
			while (!m_socket.isClosed()) {
				long now = System.currentTimeMillis();
				Subscription[] subscriptions;
				synchronized (m_subscriptions) {
					subscriptions = (Subscription[]) m_subscriptions.values().toArray(new Subscription[0]);
				}
				List batch = new ArrayList();
				for (int i = 0; i < subscriptions.length; i++) {
					Subscription s = subscriptions[i];
					if (s.m_due > now) {
						continue;
					}
					s.m_due = now + s.m_interval;
					String value = null;
					try {
						value = s.m_sampler.sample();
					} catch (Exception e) {
						System.err.println("Sampling " + s.m_data + " failed: " + e);
					}
					if (value != null && !s.m_removed && (s.m_force || !value.equals(s.m_last))) {
						s.m_last = value;
						batch.add(new Object[] {s, value});
					}
				}
				try {
					if (!batch.isEmpty()) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						DataOutputStream out = new DataOutputStream(bytes);
						out.writeByte(PUSH);
						out.writeLong(now);
						out.writeInt(batch.size());
						for (int i = 0; i < batch.size(); i++) {
							Subscription s = (Subscription) ((Object[]) batch.get(i))[0];
							out.writeLong(s.m_id);
							writeString(out, s.m_data);
							writeString(out, (String) ((Object[]) batch.get(i))[1]);
						}
						write(bytes.toByteArray());
						lastWrite = now;
					} else if (now - lastWrite >= PING_INTERVAL) {
						write(new byte[] {PING});
						lastWrite = now;
					}
					Thread.sleep(50);
				} catch (Exception e) {
					close();
				}
			}
		}

		/** Sends a frame of a type, a request id (none when -1) and a Boolean or String. */
		void send(byte type, long id, Object value) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeByte(type);
				if (id != -1) {
					out.writeLong(id);
				}
				if (value instanceof Boolean) {
					out.writeBoolean(((Boolean) value).booleanValue());
				} else {
					writeString(out, (String) value);
				}
				write(bytes.toByteArray());
			} catch (IOException e) {
				close();
			}
		}

		private void write(byte[] frame) throws IOException {
			synchronized (m_out) {
				m_out.writeInt(frame.length);
				m_out.write(frame);
				m_out.flush();
			}
		}

		void close() {
			try {
				m_socket.close();
			} catch (IOException e) {
				// closed anyway
			}
			synchronized (m_clients) {
				m_clients.remove(this);
			}
		}
	}


	private static void daemon(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	/** Allocates and drops objects and computes a little, so heap, CPU and GC values move. */
	private static synchronized void startWorkload() {
		if (s_workloadStarted) {
			return;
		}
		s_workloadStarted = true;
		daemon("stand-in workload", new Runnable() {
			public void run() {
				List kept = new ArrayList();
				long sum = 0;
				while (true) {
					for (int i = 0; i < 20; i++) {
						kept.add(new byte[16 * 1024]);
						sum += Math.round(Math.sqrt(kept.size() * 31.0 + sum % 1000));
					}
					if (kept.size() > 2000) {
						kept.clear();
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
	}
}
