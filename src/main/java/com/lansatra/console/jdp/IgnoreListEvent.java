/*
 * Describes one change to the ignore list of JDP packets: what kind of change it was, the packet
 * affected and optional metadata. JDPClient sends one to its listeners for each add, remove or
 * clear, and a clear event carries a null packet.
 */
package com.lansatra.console.jdp;

import com.lansatra.common.jdp.JDPPacket;

public class IgnoreListEvent {
	/**
	 * Event-type codes; the constructors accept any int without checking it against these.
	 */
	public static final int EVENT_TYPE_ADD = 0;
	public static final int EVENT_TYPE_REMOVE = 1;
	public static final int EVENT_TYPE_CLEAR = 2;

	private JDPPacket m_affectedElement;
	private int m_eventType;
	private Object m_metaData;

	public IgnoreListEvent(int eventType, JDPPacket affectedElement) {
		m_affectedElement = affectedElement;
		m_eventType = eventType;
	}

	public IgnoreListEvent(int eventType, JDPPacket affectedElement,
			Object metadata) {
		this(eventType, affectedElement);
		m_metaData = metadata;
	}

	public JDPPacket getAffectedElement() {
		return m_affectedElement;
	}

	public int getEventType() {
		return m_eventType;
	}

	public void setAffectedElement(JDPPacket affectedElement) {
		m_affectedElement = affectedElement;
	}

	public void setEventType(int eventType) {
		m_eventType = eventType;
	}

	public Object getMetaData() {
		return m_metaData;
	}

	public void setMetaData(Object metaData) {
		m_metaData = metaData;
	}

	/**
	 * True only when metadata was supplied, through the three-argument constructor or setMetaData.
	 */
	public boolean hasMetadata() {
		return m_metaData != null;
	}
}
