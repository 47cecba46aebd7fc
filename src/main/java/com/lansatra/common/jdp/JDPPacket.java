package com.lansatra.common.jdp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A JDP announcement of a running JVM: its address and the port of its management server. The
 * datagram is a big-endian short giving the payload size, then the payload: the address and a
 * canonical name as DataOutput UTF strings around the port as an int, so the payload carries its
 * own lengths. Two packets are equal when address and port are equal.
 */
public class JDPPacket {
	private final String m_address;
	private final int m_port;
	private final String m_canonicalName;

	/**
	 * Reads a packet from the datagram bytes after the size short; bytes after the payload are
	 * ignored.
	 */
	public JDPPacket(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			m_address = in.readUTF();
			m_port = in.readInt();
			m_canonicalName = in.readUTF();
		} catch (IOException e) {
			throw new IllegalArgumentException("Malformed JDP packet: " + e);
		}
	}

	public JDPPacket(String address, int port) {
		m_address = address;
		m_port = port;
		m_canonicalName = address + ":" + port;
	}

	public String getAddress() {
		return m_address;
	}

	/** The port of the JVM's management server. */
	public int getPort() {
		return m_port;
	}

	public String getCanonicalName() {
		return m_canonicalName;
	}

	/**
	 * The whole datagram: the size short, then the payload.
	 */
	public byte[] toByteArray() {
		try {
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(payload);
			out.writeUTF(m_address);
			out.writeInt(m_port);
			out.writeUTF(m_canonicalName);
			ByteArrayOutputStream datagram = new ByteArrayOutputStream();
			out = new DataOutputStream(datagram);
			out.writeShort(payload.size());
			payload.writeTo(out);
			return datagram.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof JDPPacket)) {
			return false;
		}
		JDPPacket other = (JDPPacket) o;
		return m_port == other.m_port && String.valueOf(m_address).equals(String.valueOf(other.m_address));
	}

	public int hashCode() {
		return String.valueOf(m_address).hashCode() * 31 + m_port;
	}

	public String toString() {
		return getCanonicalName();
	}
}
