package com.lansatra.console.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.lansatra.common.jdp.JDPPacket;
import com.lansatra.console.browser.BrowserIgnoreListFolderNode;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.jdp.JDPClient;
import com.lansatra.console.model.ConsoleModel;

import standin.HostJvm;

/**
 * The GUI's answers to a JDP announcement: an unknown JVM opens the discovery dialog, where Add
 * opens the connect dialog filled with its address and port and adds the connection, and Ignore
 * puts it on the ignore list; a known but disconnected JVM asks to connect, and OK connects it.
 */
public class DiscoveryDialogsTest {
	static {
		// the JDP listener the GUI starts stays on a group routed over lo
		if (System.getProperty("com.lansatra.console.preferences.jdp.address") == null)
			System.setProperty("com.lansatra.console.preferences.jdp.address", "239.255.12.38");
	}
	private HostJvm m_host;

	@After
	public void tearDown() {
		m_host.stop();
	}

	private static AbstractButton find(Container c, String text) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && find((Container) child, text) != null)
				return find((Container) child, text);
		}
		return null;
	}

	/** Waits for the showing dialog of that title (any when null) and clicks its button. */
	private static void click(String title, String text) throws Exception {
		for (int n = 0; n < 100; n++) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				final AbstractButton button = windows[i] instanceof Dialog && windows[i].isShowing()
						&& (title == null || ((Dialog) windows[i]).getTitle().endsWith(title)) ? find(windows[i], text) : null;
				if (button != null) {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							button.doClick();
						}
					});
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + text);
	}

	/** Hands the packet to the GUI's discovery handler on a thread of its own, as JDPClient does. */
	private static Thread discover(final JDPPacket packet) {
		Thread t = new Thread() {
			public void run() {
				ManagementConsole.getInstance().getGUIManager().getDiscoveryHandler().handleDiscovery(packet);
			}
		};
		t.start();
		return t;
	}

	private static ConnectorModel connectorAt(int port) {
		for (Iterator i = ConsoleModel.getInstance().getBrowserModel().getConnectionsRoot().getConnectionsAsList().iterator(); i.hasNext();) {
			ConnectorModel cm = (ConnectorModel) i.next();
			if (cm.getPort() == port)
				return cm;
		}
		return null;
	}

	@Test
	public void announcedJvmsCanBeAddedIgnoredOrConnected() throws Exception {
		int port = ConnectCommandsTest.freePort();
		m_host = HostJvm.start(port);
		ManagementConsole.getInstance();
		ConsoleModel.getInstance().getBrowserSelectionModel().setSelection(ConsoleModel.getInstance().getBrowserModel().getConnectionsRoot());
		JDPPacket packet = new JDPPacket("127.0.0.1", port);

		Thread t = discover(packet);
		click(" detected!", "Add");
		click(null, "Add Connection");
		t.join(10000);
		ConnectorModel added = connectorAt(port);
		assertNotNull("added to the tree", added);
		assertTrue(added.isConnected());

		added.disconnect();
		JDPClient client = ConsoleModel.getInstance().getJDPClient();
		client.getPacketToConnectorCache().put(packet, client.checkForMatchingConnector(packet));
		t = discover(packet);
		click("Running management console detected!", "OK");
		t.join(10000);
		assertTrue("OK connects", added.isConnected());
		added.disconnect();

		JDPPacket unknown = new JDPPacket("127.0.0.1", ConnectCommandsTest.freePort());
		int ignored = BrowserIgnoreListFolderNode.getIgnoreListNode().getChildCount();
		t = discover(unknown);
		click(" detected!", "Ignore");
		t.join(10000);
		assertTrue(client.isIgnored(new JDPPacket(unknown.getAddress(), unknown.getPort())));
		Thread.sleep(500);
		assertEquals(ignored + 1, BrowserIgnoreListFolderNode.getIgnoreListNode().getChildCount());
		client.removeFromIgnoreList(unknown);
	}
}
