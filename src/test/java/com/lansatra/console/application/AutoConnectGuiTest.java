/*
 * Starts a HostJvm that announces itself over JDP and writes a settings file pointing the
 * console's JDP listener at the same group and port. It then starts the GUI console in this JVM
 * with -autoconnect. It polls the JDP client's packet-to-connector cache until a connected
 * connector appears, checks that the connector is in the connections tree, then waits through
 * further announcements and requires that no dialog is showing.
 */
package com.lansatra.console.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.lansatra.common.jdp.JDPPacket;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.ConsoleModel;

import standin.HostJvm;

/**
 * -autoconnect in the GUI connects an announced JVM without asking, also when it announces again,
 * and puts it in the tree.
 */
public class AutoConnectGuiTest {

	@Test
	public void guiAutoconnectConnectsAnAnnouncedJvmWithoutPrompting() throws Exception {
		int port = ConnectCommandsTest.freePort();
		int jdpPort = ConnectCommandsTest.freePort();
		String group = "239.255.12.41";
		HostJvm host = HostJvm.start(port);
		try {
			host.announce(group, jdpPort, 300);
			File settings = File.createTempFile("autoconnect", ".xml");
			Files.writeString(settings.toPath(), "<console><jdp_address>" + group + "</jdp_address><jdp_port>"
					+ jdpPort + "</jdp_port></console>");
			ConsoleLauncher.main(new String[] { "-settings", settings.getPath(), "-autoconnect" });
			// The packet carries the address and port the HostJvm listens on, and serves as the
			// key into the cache.
			JDPPacket packet = new JDPPacket("127.0.0.1", port);
			ConnectorModel connector = null;
			// The loop polls at most 100 times at 100 ms, about 10 s, and stops as soon as the
			// connector is connected.
			for (int i = 0; i < 100 && (connector == null || !connector.isConnected()); i++) {
				Thread.sleep(100);
				connector = (ConnectorModel) ConsoleModel.getInstance().getJDPClient().getPacketToConnectorCache().get(packet);
			}
			assertTrue(connector != null && connector.isConnected());
			assertTrue(ConsoleModel.getInstance().getBrowserModel().getConnectionsRoot().getConnectionsAsList().contains(connector));
			// This pause lets more announcements arrive, so a prompt to connect, had one opened,
			// would be showing as a Dialog by now.
			Thread.sleep(1500);
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				assertFalse(windows[i] instanceof Dialog && windows[i].isShowing());
		} finally {
			// HostJvm is stopped even when an assertion fails, so it does not outlive the test.
			host.stop();
		}
	}
}
