/*
 * Drives the browser operations of a GUI console on the Swing event thread. setUp starts that
 * console only when none, or only a headless one, is running, then hangs a fresh folder under the
 * connections root and selects it, so each menu operation acts inside it; tearDown detaches it
 * again. Menu items and dialog buttons are clicked with invokeLater because a modal dialog they
 * open blocks the event thread; the test thread then finds the dialog, fills it and presses its
 * buttons, and panes() drains the event queue before counting detail panes. The last test instead
 * starts separate console processes to check the tree in the settings file.
 */
package com.lansatra.console.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lansatra.console.application.AllUIOperations;
import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.application.ConsoleStartTest;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.application.UIOperation;
import com.lansatra.console.connection.ConnectDialogUI;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.BrowserModel;
import com.lansatra.console.model.ConsoleModel;

import standin.HostJvm;

/**
 * The browser jobs in the main window: folders and connections added, edited and removed from
 * the Connection menu, the pages following the selection, the View menu, and the tree kept in
 * the settings file between runs.
 */
public class BrowserJobsTest {
	/**
	 * Taken from ConsoleModel.getInstance() in every setUp, so all tests work on the one browser
	 * model of the running console.
	 */
	private BrowserModel m_model;
	/**
	 * Every node a test creates lands under this folder, so detaching it in tearDown takes them
	 * all out of the tree at once.
	 */
	private BrowserFolderNode m_folder;

	@Before
	public void setUp() throws Exception {
		// A headless console has no main window to click through, so a GUI console is launched in
		// that case as well as when there is none.
		if (ConsoleLauncher.getConsole() == null || ConsoleLauncher.getConsole().isHeadless()) {
			// The temporary settings file holds only JDP settings and no browser_model_root, so
			// the console opens with no saved connections.
			File settings = File.createTempFile("browser", ".xml");
			Files.writeString(settings.toPath(), "<console><jdp_address>239.255.12.39</jdp_address><jdp_port>7199</jdp_port></console>");
			ConsoleLauncher.main(new String[] { "-settings", settings.getPath() });
		}
		m_model = ConsoleModel.getInstance().getBrowserModel();
		// each test works in a folder of its own
		m_folder = new BrowserFolderNode("Jobs", m_model);
		// invokeAndWait makes setUp wait until the folder is in the tree; nodeStructureChanged
		// tells the tree listeners, and selecting the folder makes it the target of NEW_FOLDER and
		// NEW_CONNECTION.
		onEdt(new Runnable() {
			public void run() {
				m_model.getConnectionsRoot().add(m_folder);
				m_model.getTreeModel().nodeStructureChanged(m_model.getConnectionsRoot());
				m_model.getSelectionModel().setSelection(m_folder);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// Removal runs only while the folder is still attached, so tearDown does not act
				// on a node that has already left the tree.
				if (m_folder.getParent() != null)
					m_folder.removeNodeFromModel();
			}
		});
	}

	/**
	 * Blocks until the runnable has finished on the event thread; SwingUtilities.invokeAndWait
	 * throws an Error when called from that thread, so these helpers are meant for the test
	 * thread.
	 */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs the operation from the Connection or View menu; a modal dialog may block it. */
	static void run(final UIOperation op) {
		// invokeLater returns at once: doClick runs the action, and an action that shows a modal
		// dialog does not return until the dialog closes, which would leave the test thread stuck.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				op.getMenuItem().doClick(0);
			}
		});
	}

	/**
	 * Collects matches depth first in component order; fill relies on that order to map its i-th
	 * text to the i-th text field.
	 */
	static List components(Container c, Class type, List found) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]))
				found.add(children[i]);
			// A matching component that is itself a container is still searched, so nested matches
			// are found too.
			if (children[i] instanceof Container)
				components((Container) children[i], type, found);
		}
		return found;
	}

	/** Sets the text fields of the dialog in their order, null leaving one as it is. */
	static void fill(final JDialog d, final String[] texts) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// Texts are applied by index, e.g. { "Host.Example", null, "one" } sets the first
				// and third fields and leaves the second with its current value.
				List fields = components(d, JTextField.class, new ArrayList());
				for (int i = 0; i < texts.length; i++)
					if (texts[i] != null)
						((JTextField) fields.get(i)).setText(texts[i]);
			}
		});
	}

	/** Clicks the button later on the event thread, where a dialog it opens may block. */
	static void press(final JDialog d, final String text) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The first button whose text equals the given label is clicked; when none
				// matches, the AssertionError is raised on the event thread.
				List buttons = components(d, AbstractButton.class, new ArrayList());
				for (int i = 0; i < buttons.size(); i++)
					if (text.equals(((AbstractButton) buttons.get(i)).getText())) {
						((AbstractButton) buttons.get(i)).doClick(0);
						return;
					}
				throw new AssertionError("no button " + text);
			}
		});
		// The count is discarded; the call only waits until the queued click, and whatever was
		// queued before it, has been processed.
		panes(); // the operation that showed the dialog goes on once it is closed
	}

	/**
	 * Reads the selection directly from the test thread.
	 */
	BrowserAbstractNode selected() {
		return m_model.getSelectionModel().getSelectedNode();
	}

	void select(final BrowserAbstractNode node) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				m_model.getSelectionModel().setSelection(node);
			}
		});
	}

	/**
	 * The node is read back as the folder's last child, which is correct only while
	 * addConnectorModel appends the new node at the end.
	 */
	BrowserConnectionNode addConnection(final ConnectorModel cm) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				m_folder.addConnectorModel(cm);
			}
		});
		return (BrowserConnectionNode) m_folder.getLastChild();
	}

	/** The detail panes on the page of the current tab. */
	static int panes() throws Exception {
		// The empty invokeAndWait returns only after every event queued before it has run, so the
		// page has been rebuilt after a selection or menu change before it is counted.
		onEdt(new Runnable() {
			public void run() {
			}
		});
		// The result is the number of direct children of the current tab's panel, e.g. 2 for a
		// folder holding two connections.
		JTabbedPane tabs = ManagementConsole.getInstance().getConsolePageContainer().getTabbedPane();
		return ((JPanel) tabs.getSelectedComponent()).getComponentCount();
	}

	@Test
	public void newFolderIsRenamedByPropertiesAndRemovedAfterConfirmation() throws Exception {
		run(AllUIOperations.NEW_FOLDER);
		JDialog d = ConsoleStartTest.waitForDialog("Add new folder");
		fill(d, new String[] { "Staging" });
		press(d, "OK");
		// Confirming the dialog selects the new folder, which is how the test gets hold of it.
		BrowserAbstractNode folder = selected();
		assertEquals("Staging", folder.getName());
		assertSame(m_folder, folder.getParent());

		run(AllUIOperations.PROPERTIES);
		d = ConsoleStartTest.waitForDialog("Folder properties");
		fill(d, new String[] { "Staging2" });
		press(d, "OK");
		assertEquals("Staging2", folder.getName());

		run(AllUIOperations.REMOVE);
		// After removal is confirmed, the selection moves back to the parent folder, as the last
		// assertion checks.
		press(ConsoleStartTest.waitForDialog("Remove"), "Yes");
		assertNull(folder.getParent());
		assertSame(m_folder, selected());
	}

	@Test
	public void newConnectionRefusesSameServerAndPortAndIsEditedAndRemoved() throws Exception {
		run(AllUIOperations.NEW_CONNECTION);
		JDialog d = ConsoleStartTest.waitForDialog("Add new connection");
		// The fields are filled by position: the first gets the server name, the second (the port)
		// keeps its value, and the third gets the connection name.
		fill(d, new String[] { "Host.Example", null, "one" });
		// This toggles the Connect now button before Add Connection is pressed.
		press(d, "Connect now");
		press(d, "Add Connection");
		final BrowserConnectionNode node = (BrowserConnectionNode) selected();
		assertSame(m_folder, node.getParent());
		assertEquals("one", node.getName());

		// the connection's own edit dialog does not take it for a duplicate
		final JDialog[] edit = new JDialog[1];
		// The edit dialog is built on the event thread for the connection just added.
		onEdt(new Runnable() {
			public void run() {
				edit[0] = new ConnectDialogUI(node.getConnectorModel());
			}
		});
		// If the dialog counted its own connection as a duplicate, Add Connection would be
		// disabled.
		assertTrue(ConsoleStartTest.find(edit[0], AbstractButton.class, "Add Connection").isEnabled());
		edit[0].dispose();

		// the same server in other case on the same port is refused
		run(AllUIOperations.NEW_CONNECTION);
		d = ConsoleStartTest.waitForDialog("Add new connection");
		// Same port (left at the value shown) and a server name differing from the first only in
		// case, so the dialog refuses it with a message.
		fill(d, new String[] { "host.example", null, "two" });
		press(d, "Add Connection");
		press(ConsoleStartTest.waitForDialog("Message"), "OK");
		press(d, "Cancel");
		// Confirming the message and cancelling leaves a single connection in the folder.
		assertEquals(1, m_folder.getChildCount());

		run(AllUIOperations.PROPERTIES);
		d = ConsoleStartTest.waitForDialog("Connection properties");
		// Name, server and port are set by position, then the Other port: button is pressed before
		// OK; the assertion checks that all three values reached the ConnectorModel.
		fill(d, new String[] { "renamed", "other.example", "7091" });
		press(d, "Other port:");
		press(d, "OK");
		ConnectorModel cm = node.getConnectorModel();
		assertEquals("renamed other.example 7091", cm.getName() + " " + cm.getServerName() + " " + cm.getPort());

		run(AllUIOperations.REMOVE);
		press(ConsoleStartTest.waitForDialog("Remove"), "Yes");
		assertEquals(0, m_folder.getChildCount());
	}

	@Test
	public void folderShowsAPanePerConnectionAndAConnectionOnlyItsOwn() throws Exception {
		ConsoleModel console = ConsoleModel.getInstance();
		// Two connections in the test folder: selecting the folder shows one pane for each, and
		// selecting a connection shows only its own.
		BrowserConnectionNode first = addConnection(console.createConnectorModel("a.example", 1));
		addConnection(console.createConnectorModel("b.example", 2));
		select(m_folder);
		assertEquals(2, panes());
		select(first);
		assertEquals(1, panes());
	}

	@Test
	public void viewMenuTogglesBarsAndDisconnectedPanesAndJumpsToPages() throws Exception {
		// Binding port 0 lets the system pick a free port, which is released again so HostJvm can
		// listen on it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		HostJvm host = HostJvm.start(port);
		ManagementConsole mc = ManagementConsole.getInstance();
		try {
			ConsoleModel console = ConsoleModel.getInstance();
			// Only the first connection is connected; the second, to port 1, never is, so it stays
			// disconnected.
			addConnection(console.createConnectorModel("127.0.0.1", port)).getConnectorModel().connect();
			addConnection(console.createConnectorModel("127.0.0.1", 1));
			select(m_folder);
			assertEquals(2, panes());
			// The item is a toggle: the first run hides the disconnected pane (2 to 1) and the
			// second shows it again (1 to 2).
			run(AllUIOperations.VIEW_ONLY_CONNECTED);
			assertEquals(1, panes());
			run(AllUIOperations.VIEW_ONLY_CONNECTED);
			assertEquals(2, panes());

			// Toolbar and status bar are each toggled off and then on; panes() makes sure the
			// clicks have run before visibility is read.
			run(AllUIOperations.VIEW_TOOLBAR);
			run(AllUIOperations.VIEW_STATUSBAR);
			panes();
			assertFalse(mc.getToolBar().isVisible() || mc.getStatusBar().isVisible());
			run(AllUIOperations.VIEW_TOOLBAR);
			run(AllUIOperations.VIEW_STATUSBAR);
			panes();
			assertTrue(mc.getToolBar().isVisible() && mc.getStatusBar().isVisible());

			JTabbedPane tabs = mc.getConsolePageContainer().getTabbedPane();
			// These items switch the selected tab, so the title of the selected tab shows where
			// they went.
			run(AllUIOperations.VIEW_MEMORY);
			panes();
			assertEquals("Memory", tabs.getTitleAt(tabs.getSelectedIndex()));
			run(AllUIOperations.VIEW_OVERVIEW);
			panes();
			assertEquals("Overview", tabs.getTitleAt(tabs.getSelectedIndex()));
		} finally {
			// Disconnecting the folder's connections before stopping the host.
			m_folder.disconnectNode();
			host.stop();
		}
	}

	static String launch(File dir, String[] args) throws Exception {
		Process p = ConsoleStartTest.launch(dir, args);
		// All output is read before waitFor, so the child cannot block on a full pipe; the output
		// then serves as the message of the exit-code assertion.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	/**
	 * Yields an unclosed folder_node prefix; folder() closes it, and the test uses the open form
	 * alone to find consecutive elements in the saved file.
	 */
	static String open(String name, boolean expanded) {
		return "<folder_node><folder_name>" + name + "</folder_name><is_expanded>" + expanded + "</is_expanded>";
	}

	static String folder(String name, boolean expanded, String children) {
		return open(name, expanded) + children + "</folder_node>";
	}

	static String conn(String name, int port) {
		return "<connection><servername>127.0.0.1</servername><port>" + port + "</port><connection_name>" + name
				+ "</connection_name></connection>";
	}

	@Test
	public void treeWithExpandedFoldersIsWrittenAtExitAndReadByTheHeadlessConsole() throws Exception {
		File dir = Files.createTempDirectory("browser").toFile();
		File settings = new File(dir, "settings.xml");
		Files.writeString(settings.toPath(), "<console><jdp_address>239.255.12.39</jdp_address><jdp_port>7199</jdp_port>"
				+ "<browser_model_root>" + folder("Conns", true, folder("Open", true, folder("Shut", false, conn("c1", 1))
				+ folder("Deep", true, conn("c2", 2))) + conn("c0", 3)) + "</browser_model_root></console>");
		// The GUI console runs for three seconds and exits, writing the settings file back.
		launch(dir, new String[] { "-settings", settings.getPath(), "-uptime", "3" });
		String saved = Files.readString(settings.toPath());
		// the expansion comes back at the start and is written again at the exit
		assertTrue(saved, saved.contains(open("Open", true) + open("Shut", false)));
		assertTrue(saved, saved.contains(open("Deep", true)));
		assertTrue(saved, saved.contains("<connection_name>c2</connection_name>"));

		// A headless run connects to c2 by its name; the failure message naming c2 shows that the
		// headless console found the connection in the saved tree.
		String out = launch(dir, new String[] { "-headless", "-settings", settings.getPath(), "-connect", "c2", "-uptime", "1" });
		assertTrue(out, out.contains("Failed to establish a connection to: c2"));
	}
}
