/*
 * Receives each discovered JDP packet passed on for handling.
 */
package com.lansatra.console.jdp;

import com.lansatra.common.jdp.JDPPacket;

public interface DiscoveryHandler {
	public void handleDiscovery(JDPPacket packet);
}
