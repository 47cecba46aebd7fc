package com.lansatra.console.jdp;

import com.lansatra.common.jdp.JDPPacket;
import com.lansatra.common.util.NativeToolkit;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.AbstractModel;
import com.lansatra.console.model.ConsoleModel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Listens on a JDP multicast group and passes each received packet to the discovery handlers.
 */
public class JDPClient extends AbstractModel implements Runnable {
	private static final int BUFFER_LENGTH = 4096;

	private List m_discoveryHandlers;
	private List m_ignoreListListeners;
	private volatile boolean m_shutdown;
	private Set m_ignoreSet;
	private HashMap m_packetToConnectorCache;
	// Cache that maps a JDPPacket onto the connector that it is matched up to.

	public JDPClient() {
		// Wrapped so handlers, listeners and the ignore list can be changed from threads other than
		// the receiving one.
		m_discoveryHandlers = Collections
				.synchronizedList(new LinkedList());
		m_ignoreListListeners = Collections
				.synchronizedList(new LinkedList());
		m_shutdown = false;
		m_ignoreSet = Collections.synchronizedSet(new HashSet());
		m_packetToConnectorCache = new HashMap();
	}

	public void run() {
		byte[] data = new byte[BUFFER_LENGTH];
		DatagramPacket dgram = null;
		MulticastSocket s = null;

		try {
			// Port and group come from system properties, defaulting to 7095 and 232.192.1.212.
			s = new MulticastSocket(getPort());
			dgram = new DatagramPacket(data, data.length);
			s.joinGroup(InetAddress.getByName(getAddress()));
			while (!m_shutdown) {
				s.receive(dgram);
				// getData returns the whole 4096-byte buffer, not just the received bytes, so the
				// copy below is always 4094 bytes.
				byte[] dgramData = dgram.getData();
				// The first two bytes of the datagram should not be sent to
				// JDPPacket().
				// Size information is stored in these two bytes, but the socket
				// is UDP, so it is not needed here.

				// Get data.
				// Byte array length.
				NativeToolkit.getShortFromByteArray(dgramData, 0);
				// Byte array.
				byte[] jdpPacketData = new byte[dgramData.length - 2];
				System.arraycopy(dgramData, 2, jdpPacketData, 0,
						jdpPacketData.length);
				// receive shrinks the packet length to the last datagram's size. Resetting it
				// keeps later, larger datagrams from being cut short.
				dgram.setLength(data.length);

				dispatchJDPPacket(new JDPPacket(jdpPacketData));
			}
		} catch (IOException e) {
			// Any socket error ends the receive loop and the thread.
			getExceptionHandler().handleException(this, e);
		} finally {
			if (s != null) {
				s.close();
			}
		}
	}

	private void dispatchJDPPacket(JDPPacket jdpPacket) {
		if (isIgnored(jdpPacket)) {
			return;
		}

		ConnectorModel cachedConnector = (ConnectorModel) getPacketToConnectorCache()
				.get(jdpPacket);
		// Only matches are cached; a packet with no matching connector is looked up again each
		// time it arrives.
		if (cachedConnector == null) {
			cachedConnector = checkForMatchingConnector(jdpPacket);
			if (cachedConnector != null) {
				getPacketToConnectorCache().put(jdpPacket, cachedConnector);
			}
		}

		// A matched connector suppresses discovery only while it is connected.
		if (cachedConnector == null || !cachedConnector.isConnected()) {
			// No connector matching this JDP packet was found, or it was found
			// but is not currently connected.
			for (Iterator iter = new LinkedList(m_discoveryHandlers).iterator(); iter.hasNext();) {
				((DiscoveryHandler) iter.next()).handleDiscovery(jdpPacket);
			}
		}
	};

	public void addDiscoveryHandler(DiscoveryHandler dh) {
		m_discoveryHandlers.add(dh);
	}

	public void addIgnoreListListener(IgnoreListListener ill) {
		m_ignoreListListeners.add(ill);
	}

	public void removeDiscoveryHandler(DiscoveryHandler dh) {
		m_discoveryHandlers.remove(dh);
	}

	public void removeIgnoreListListener(IgnoreListListener ill) {
		m_ignoreListListeners.remove(ill);
	}

	private int getPort() {
		String port = System.getProperty(
				"com.lansatra.console.preferences.jdp.port", String
						.valueOf(7095));
		try {
			return Integer.parseInt(port);
		} catch (NumberFormatException nfe) {
			// A non-numeric port property falls back to the default.
			return 7095;
		}
	}

	private String getAddress() {
		return System.getProperty(
				"com.lansatra.console.preferences.jdp.address", "232.192.1.212");
	}

	public void shutDown() {
		// Checked only between datagrams, so a blocked receive keeps the thread running until the
		// next packet arrives.
		m_shutdown = true;
	}

	public boolean isIgnored(JDPPacket packet) {
		return m_ignoreSet.contains(packet);
	}

	public void addToIgnoreList(JDPPacket packet) {
		m_ignoreSet.add(packet);
		// The event fires even when the packet was already ignored.
		fireIgnoreListEvent(new IgnoreListEvent(IgnoreListEvent.EVENT_TYPE_ADD,
				packet));
	}

	public void addToIgnoreList(JDPPacket packet, Object metadata) {
		m_ignoreSet.add(packet);
		fireIgnoreListEvent(new IgnoreListEvent(IgnoreListEvent.EVENT_TYPE_ADD,
				packet, metadata));
	}

	public void removeFromIgnoreList(JDPPacket packet) {
		m_ignoreSet.remove(packet);
		fireIgnoreListEvent(new IgnoreListEvent(
				IgnoreListEvent.EVENT_TYPE_REMOVE, packet));
	}

	public void clearIgnoreList() {
		m_ignoreSet.clear();
		fireIgnoreListEvent(new IgnoreListEvent(
				IgnoreListEvent.EVENT_TYPE_CLEAR, null));
	}

	private void fireIgnoreListEvent(IgnoreListEvent e) {
		for (Iterator iter = m_ignoreListListeners.iterator(); iter.hasNext();) {
			((IgnoreListListener) iter.next()).ignoreListChanged(e);
		}
	}

	/**
	 * Get the address of the host as a textual IP address string. Localhost
	 * is resolved to the canonical local host address.
	 */
	public static String getDottedAddress(String hostName) {
		try {
			// Loopback names are replaced by the machine's own address, so they compare equal to
			// addresses that JVMs advertise.
			if ("localhost".equals(hostName) || "127.0.0.1".equals(hostName)) {
				return getCanonicalLocalHost();
			}
			InetAddress addr = InetAddress.getByName(hostName);
			return addr.getHostAddress();
		} catch (UnknownHostException e) {
		}
		return null;
	}

	/**
	 * Get the canonical InetAddress string for localhost
	 */
	public static String getCanonicalLocalHost() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
		}
		return null;
	}

	public HashMap getPacketToConnectorCache() {
		return m_packetToConnectorCache;
	}

	/**
	 * Checks whether a newly-announced JVM matches a connector in the browser
	 * model. A match requires equal ports and an equal (resolved) address.
	 */
	public ConnectorModel checkForMatchingConnector(JDPPacket packet) {
		InetAddress packetAddress;
		try {
			packetAddress = InetAddress.getByName(packet.getAddress());
		} catch (UnknownHostException e) {
			return null;
		}

		for (Iterator iter = ConsoleModel.getInstance().getBrowserModel()
				.iterator(); iter.hasNext();) {
			ConnectorModel cm = (ConnectorModel) iter.next();
			// First, the ports must match.
			if (cm.getPort() != packet.getPort()) {
				continue;
			}

			// Next, determine in a resilient fashion whether the hostnames
			// match.
			InetAddress cmAddress;
			try {
				// An unresolvable server name skips this connector instead of ending the search.
				cmAddress = InetAddress.getByName(cm.getServerName());
			} catch (UnknownHostException e) {
				continue;
			}

			if (cmAddress.equals(packetAddress)) {
				// The addresses are the same. Match found!
				return cm;
			} else if (cmAddress.getHostName().equals("localhost")
					|| cmAddress.getHostAddress().equals("127.0.0.1")) {
				// The connector's address is localhost.
				// Check the packet's against the canonical local host.
				if (checkAgainstCanonicalLocal(packet.getAddress())) {
					return cm;
				}
			}
		}

		return null;
	}

	private boolean checkAgainstCanonicalLocal(String address) {
		// Compares text forms. If the local host cannot be resolved, the result is false, since
		// equals(null) is false.
		if (address.equals(getCanonicalLocalHost())) {
			return true;
		} else {
			return false;
		}
	}
}
