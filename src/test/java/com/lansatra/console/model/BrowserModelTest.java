/*
 * Checks a BrowserModel built from XML fragments with no window. load wraps a fragment in a
 * browser_model_root element, parses it with the platform DOM parser and passes it to
 * initializeFromXml on a model that has its own BrowserSelectionModel. The tests then walk the
 * connector iterator, query contains, drive the selection model, and watch ConnectorStatusView
 * against a HostJvm on a free local port. The console set up for the class is static state on
 * ConsoleLauncher that loading reads, so it must be in place before any load. flush is called
 * wherever a result reaches the model or view through queued event-thread work.
 */
package com.lansatra.console.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.application.HeadlessConsole;
import com.lansatra.console.browser.BrowserAbstractNode;
import com.lansatra.console.browser.BrowserIgnoreListFolderNode;
import com.lansatra.console.browser.BrowserSelectionModel;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.util.XmlToolkit;
import com.lansatra.console.view.ConnectorStatusView;

import standin.HostJvm;

/**
 * The browser model without a window: the tree read from the settings, the rules for finding
 * connections in it, the selection, and the status counts.
 */
public class BrowserModelTest {

	@BeforeClass
	public static void console() {
		// loading asks the console whether it is headless; a GUI console of another test will do too
		if (ConsoleLauncher.getConsole() == null)
			ConsoleLauncher.setConsole(HeadlessConsole.getInstance());
	}

	/**
	 * Builds one connection element in the settings format; the name, server and port are inserted
	 * unescaped, so the arguments must be XML-safe text.
	 */
	static String conn(String name, String server, int port) {
		return "<connection><servername>" + server + "</servername><port>" + port
				+ "</port><connection_name>" + name + "</connection_name></connection>";
	}

	static BrowserModel load(String browserModelRoot) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<browser_model_root>" + browserModelRoot + "</browser_model_root>")))
				.getDocumentElement();
		BrowserModel model = new BrowserModel(new BrowserSelectionModel());
		model.initializeFromXml(root);
		return model;
	}

	/**
	 * Collects each connector's name and returns the list's toString, so three connectors print as
	 * "[c1, c2, c0]" and none print as "[]".
	 */
	static String names(Iterator connectors) {
		List names = new ArrayList();
		while (connectors.hasNext())
			names.add(((ConnectorModel) connectors.next()).getName());
		return names.toString();
	}

	/**
	 * Returns only after the event thread has run everything queued before this empty task,
	 * because that queue runs in order.
	 */
	static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void readsNestedTreeAndIgnoreListAndFindsConnectionsByServerAndPort() throws Exception {
		BrowserModel model = load("<folder_node><folder_name>Conns</folder_name>" + conn("c0", "app.example.com", 7090)
				+ "<folder_node><folder_name>F</folder_name>" + conn("c2", "b", 7092)
				+ "<folder_node><folder_name>G</folder_name>" + conn("c1", "a", 7091) + "</folder_node></folder_node>"
				+ "</folder_node><browser_ignore_list><ignored_jvm><servername>10.0.0.9</servername><port>7099</port>"
				+ "<connection_name>old</connection_name></ignored_jvm></browser_ignore_list>");
		// The outermost folder_node becomes the connections root, and its folder_name supplies the
		// root's name.
		assertEquals("Conns", model.getConnectionsRoot().getName());
		// depth first, and within a folder its folders before its connections
		assertEquals("[c1, c2, c0]", names(model.iterator()));
		assertEquals(3, model.getNumberOfConnectorNodes());
		assertEquals(0, model.getNumberOfConnected());
		ConsoleModel console = ConsoleModel.getInstance();
		// The match ignores case in the server name but needs the same port: APP.Example.com:7090
		// finds c0, while app.example.com:7091 finds nothing.
		assertTrue(model.contains(console.createConnectorModel("APP.Example.com", 7090)));
		assertFalse(model.contains(console.createConnectorModel("app.example.com", 7091)));

		flush(); // with a GUI console the entries come through the JDP client's events
		Element out = XmlToolkit.createNewDocument().getDocumentElement();
		// The ignore-list node is reached through a static accessor rather than through this
		// model, so the entry read from the fragment is checked by exporting that shared node.
		BrowserIgnoreListFolderNode.getIgnoreListNode().exportToXml(out);
		Element entry = (Element) XmlToolkit.getChildNodesByTag(XmlToolkit.getElement(out, "browser_ignore_list"), "ignored_jvm").get(0);
		assertEquals("10.0.0.9:7099:old", XmlToolkit.getSetting(entry, "servername", null) + ":"
				+ XmlToolkit.getSetting(entry, "port", null) + ":" + XmlToolkit.getSetting(entry, "connection_name", null));
	}

	@Test
	public void selectionListsTheConnectionsBelowTheSelectedNodesOnce() throws Exception {
		BrowserModel model = load("<folder_node>" + "<folder_node><folder_name>F</folder_name>" + conn("f1", "a", 1)
				+ conn("f2", "b", 2) + "</folder_node><folder_node><folder_name>One</folder_name>" + conn("o1", "c", 3)
				+ "</folder_node></folder_node>");
		BrowserSelectionModel selection = model.getSelectionModel();
		BrowserAbstractNode f = (BrowserAbstractNode) model.getConnectionsRoot().getChildAt(0);
		BrowserAbstractNode one = (BrowserAbstractNode) model.getConnectionsRoot().getChildAt(1);
		// Selecting folder F and then adding the path of its second child f2 covers f2 twice, once
		// through F; the lists below must still name f2 only once.
		selection.setSelection(f);
		selection.addSelectionPath(new TreePath(((BrowserAbstractNode) f.getChildAt(1)).getPath()));
		assertEquals("[f1, f2]", names(selection.getSelectionAsConnectionList().iterator()));
		assertEquals(2, selection.getSelectionAsConnectionSet().size());
		// When more than one connection lies under the selection, no single connector is reported.
		assertNull(selection.getSelectedConnector());
		// a folder holding one connection counts as that connection
		selection.setSelection(one);
		assertSame(one, selection.getSelectedNode());
		assertEquals("o1", selection.getSelectedConnector().getName());
	}

	@Test
	public void statusCountsFollowTheConnectionsOnTheEventThread() throws Exception {
		// Port 0 makes the system pick a free port, and closing the socket lets HostJvm bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		HostJvm host = HostJvm.start(port);
		try {
			// Only "up" points at the HostJvm; "down" uses port 1 and is never connected, so the
			// total is 2 and the connected count is at most 1.
			BrowserModel model = load("<folder_node>" + conn("up", "127.0.0.1", port) + conn("down", "127.0.0.1", 1) + "</folder_node>");
			ConnectorStatusView view = new ConnectorStatusView(model);
			final List offEventThread = new ArrayList();
			// Records every change event delivered off the event thread; the final assert requires
			// there to be none.
			model.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (!SwingUtilities.isEventDispatchThread())
						offEventThread.add(e);
				}
			});
			((ConnectorModel) model.iterator().next()).connect();
			flush();
			// The label shows connected over total, "Connected (1/2)" followed by two spaces. It
			// is read after flush so that any update the view queued on the event thread has
			// already run.
			assertEquals("Connected (1/2)  ", view.getStatusLabel().getText());
			model.disconnectAll();
			flush();
			assertEquals("Disconnected  ", view.getStatusLabel().getText());
			assertEquals(0, offEventThread.size());
		} finally {
			// Stopped in finally so a failed assert does not leave the HostJvm listening on the
			// port.
			host.stop();
		}
	}
}
