/*
 * Starts the full console once with ConsoleLauncher.main, using a temporary settings file that
 * holds one connection to a HostJvm. It selects that node and shares the resulting connector
 * across every test. Each test builds its own detail pane on that connector and drives it the way
 * a user would. find locates a visible component by type and button text, click queues a button
 * press so a modal dialog can open without blocking the test, onEdt presses and waits, and
 * waitForDialog polls the open windows. Results are read from the tables and text areas, with
 * bounded polling wherever the work finishes asynchronously.
 */
package com.lansatra.console.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.lansatra.common.util.MethodIdentifier;
import com.lansatra.console.application.ConsoleLauncher;
import com.lansatra.console.application.ManagementConsole;
import com.lansatra.console.browser.BrowserAbstractNode;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.methodprofiler.MethodIdentifierWizardDialog;
import com.lansatra.console.methodprofiler.MethodProfilerTable;
import com.lansatra.console.methodprofiler.MethodProfilerTableModel;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.ClassProxy;
import com.lansatra.console.util.XmlToolkit;

import standin.HostJvm;

/**
 * The developer pages in -jrockitmode against the stand-in (in this JVM): method
 * profiler templates, adding methods by class, profiling with optimizations, exception counting
 * and the compiled methods list.
 */
public class MethodProfilerJobsTest {
	private static HostJvm s_host;
	private static ConnectorModel s_connector;

	@BeforeClass
	public static void launch() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		s_host = HostJvm.start(port);
		// The settings live in a fresh temporary directory, so no earlier settings are read.
		File settings = new File(Files.createTempDirectory("prof").toFile(), "settings.xml");
		Files.writeString(settings.toPath(), "<console><jdp_address>239.255.12.38</jdp_address><browser_model_root><folder_node>"
				+ "<connection><servername>127.0.0.1</servername><port>" + port + "</port><connection_name>standin</connection_name>"
				+ "</connection></folder_node></browser_model_root></console>");
		ConsoleLauncher.main(new String[] { "-settings", settings.getPath(), "-jrockitmode", "-connectall" });
		// The single connection in the settings is the first child of the connections root.
		final BrowserAbstractNode node = (BrowserAbstractNode) ConsoleModel.getInstance().getBrowserModel().getConnectionsRoot().getChildAt(0);
		// The node is selected on the event thread, and the connector is then read back from the
		// selection model.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ConsoleModel.getInstance().getBrowserSelectionModel().setSelection(node);
			}
		});
		s_connector = ConsoleModel.getInstance().getBrowserSelectionModel().getSelectedConnector();
		// Waits up to 10 seconds for -connectall to finish connecting before any test runs.
		for (int i = 0; i < 100 && !s_connector.isConnected(); i++)
			Thread.sleep(100);
	}

	@AfterClass
	public static void stop() {
		// Only the HostJvm is stopped here; the console itself is not shut down.
		s_host.stop();
	}

	@Test
	public void templatesNewRemoveSwitchAreSavedAndReadBack() throws Exception {
		MethodProfilerDetailPane pane = new MethodProfilerDetailPane(s_connector);
		JComboBox combo = (JComboBox) find(pane, JComboBox.class, null);
		JTable table = (JTable) find(pane, JTable.class, null);
		// With no templates in the settings, the pane offers only the built-in demo template,
		// which holds two methods.
		assertEquals("the demo template, as the settings hold none", 1, combo.getItemCount());
		assertEquals("Demo Template", combo.getSelectedItem());
		assertEquals("[StringBuffer.append(String), System.arraycopy(Object, int, Object, int, int)]", column0(table));

		click(find(pane, AbstractButton.class, "New template..."));
		// The press is queued, not waited for, because it opens a modal dialog; waitForDialog then
		// finds that dialog by its title.
		JDialog input = waitForDialog(JDialog.class, "New template");
		type(input, "Mine");
		click(find(input, AbstractButton.class, "OK"));
		waitUntil(combo, "Mine");
		assertEquals(2, combo.getItemCount());
		// A new template starts empty and becomes the selected one.
		assertEquals(0, table.getRowCount());

		select(combo, "Demo Template");
		assertEquals(2, table.getRowCount());
		select(combo, "Mine");
		click(find(pane, AbstractButton.class, "Remove"));
		click(find(waitForDialog(JDialog.class, "Remove template?"), AbstractButton.class, "Yes"));
		waitUntil(combo, "Demo Template");
		assertEquals(1, combo.getItemCount());

		Element saved = XmlToolkit.createNewDocument().getDocumentElement();
		// The whole console is exported so the profiler element can be checked for the single
		// remaining template.
		ManagementConsole.getInstance().exportToXml(saved);
		List templates = XmlToolkit.getChildNodesByTag(XmlToolkit.getElement(saved, "profiler"), "template");
		assertEquals(1, templates.size());
		// Both demo rows are removed from the table before loadTemplates reads the saved element
		// back, so any rows that reappear must come from the XML.
		table.setRowSelectionInterval(0, 1);
		onEdt(find(pane, AbstractButton.class, "Remove method(s)"));
		assertEquals(0, table.getRowCount());
		MethodProfilerDetailPane.loadTemplates(XmlToolkit.getElement(saved, "profiler"));
		assertEquals("read back", "[StringBuffer.append(String), System.arraycopy(Object, int, Object, int, int)]", column0(table));

		// profiling here goes on while another connection's page adds a template
		ConnectorModel second = new ConnectorModel("127.0.0.1", s_connector.getPort());
		second.connect();
		MethodProfilerDetailPane other = new MethodProfilerDetailPane(second);
		JComboBox otherCombo = (JComboBox) find(other, JComboBox.class, null);
		// Start is pressed with onEdt so profiling has already begun before the other pane opens
		// its dialog.
		onEdt(find(pane, AbstractButton.class, "Start"));
		click(find(other, AbstractButton.class, "New template..."));
		input = waitForDialog(JDialog.class, "New template");
		type(input, "Spare");
		click(find(input, AbstractButton.class, "OK"));
		waitUntil(otherCombo, "Spare");
		assertEquals("Demo Template", combo.getSelectedItem());
		assertTrue("still profiling", ((MethodProfilerTable) table).getMethodProfilerTableModel().isProfilingStarted());
		onEdt(find(pane, AbstractButton.class, "Stop"));
		// The extra template is removed again so later tests see only the demo template.
		click(find(other, AbstractButton.class, "Remove"));
		click(find(waitForDialog(JDialog.class, "Remove template?"), AbstractButton.class, "Yes"));
		waitUntil(otherCombo, "Demo Template");
		second.disconnect();
	}

	@Test
	public void addMethodListsTheClassUnknownClassSaysSoAndRemoveRemovesRows() throws Exception {
		MethodProfilerDetailPane pane = new MethodProfilerDetailPane(s_connector);
		JTable table = (JTable) find(pane, JTable.class, null);
		int rows = table.getRowCount();
		click(find(pane, AbstractButton.class, "Add method..."));
		// The wizard is found by its class, since no title is given.
		JDialog wizard = waitForDialog(MethodIdentifierWizardDialog.class, null);
		type(wizard, "no.such.Clazz");
		click(find(wizard, AbstractButton.class, "Next >"));
		JDialog error = waitForDialog(JDialog.class, "Error");
		// texts gathers every label in the dialog, so the message matches wherever it sits.
		assertTrue(texts(error).contains("Couldn't find the class no.such.Clazz"));
		click(find(error, AbstractButton.class, "OK"));

		type(wizard, "standin.ProfilerArea");
		click(find(wizard, AbstractButton.class, "Next >"));
		final JTree picker = (JTree) find(wizard, JTree.class, null);
		// The tree fills after Next, off the test thread; up to 5 seconds are allowed for its root
		// to become the class.
		for (int i = 0; i < 50 && !"standin.ProfilerArea".equals(picker.getModel().getRoot().toString()); i++)
			Thread.sleep(100);
		final TreeNode root = (TreeNode) picker.getModel().getRoot();
		assertEquals("standin.ProfilerArea", root.toString());
		// The selection is set on the event thread, and only the child whose text is the work(int)
		// method is selected.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < root.getChildCount(); i++)
					if (root.getChildAt(i).toString().equals("standin.ProfilerArea.work(int)"))
						picker.setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(i) }));
			}
		});
		click(find(wizard, AbstractButton.class, "Finish"));
		// Finish adds the row asynchronously, so the row count is polled for up to 5 seconds.
		for (int i = 0; i < 50 && table.getRowCount() == rows; i++)
			Thread.sleep(100);
		assertTrue(column0(table), column0(table).contains("ProfilerArea.work(int)"));

		int work = rowOf(table, "ProfilerArea.work(int)");
		table.setRowSelectionInterval(work, work);
		onEdt(find(pane, AbstractButton.class, "Remove method(s)"));
		assertEquals(rows, table.getRowCount());
		assertFalse(column0(table).contains("work"));
	}

	@Test
	public void startStopProfilingCountsRiseAndOptimizationsChangeTheColumn() throws Exception {
		final MethodProfilerDetailPane pane = new MethodProfilerDetailPane(s_connector);
		MethodProfilerTable table = (MethodProfilerTable) find(pane, JTable.class, null);
		final MethodProfilerTableModel model = table.getMethodProfilerTableModel();
		// The method identifiers come from the class as loaded over the connection, and they are
		// set on the model on the event thread.
		final MethodIdentifier[] methods = ClassProxy.forName("standin.ProfilerArea", s_connector).getMethodIdentifiers();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				model.setMethodIdentifiers(Arrays.asList(methods));
			}
		});
		int work = rowOf(table, "ProfilerArea.work(int)");
		onEdt(find(pane, AbstractButton.class, "Start"));
		// Column 2 is polled twice; the second value must exceed the first, showing that counts
		// keep rising while profiling runs.
		long first = waitForValue(model, work, 2, 0);
		long later = waitForValue(model, work, 2, first);
		assertTrue(first + " then " + later, later > first);
		// Column 3 is polled the same way. waitForValue returns its threshold on timeout, so a
		// value that never rises fails the assert.
		assertTrue("time (ms) of a method taking about 1 ms a call", waitForValue(model, work, 3, 0) > 0);

		table.setRowSelectionInterval(work, work);
		onEdt(find(pane, AbstractButton.class, "Disable optimizations"));
		// Column 1 shows the optimization state and must change by the time the button's listeners
		// return.
		assertEquals(new Integer(MethodProfilerTableModel.UNOPTIMIZED), model.getValueAt(work, 1));
		// The pause lets profiling updates refresh the table while the row is meant to stay
		// selected.
		Thread.sleep(1500);
		assertTrue("the selection outlives the updates", table.isRowSelected(work));
		onEdt(find(pane, AbstractButton.class, "Enable optimizations"));
		assertEquals(new Integer(MethodProfilerTableModel.OPTIMIZED), model.getValueAt(work, 1));

		onEdt(find(pane, AbstractButton.class, "Stop"));
		assertFalse(model.isProfilingStarted());

		// each page's table drops the Optimized column when the mode changes
		final MethodProfilerDetailPane other = new MethodProfilerDetailPane(s_connector);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Both panes switch mode on the event thread, and each table must lose a column,
				// leaving 4.
				pane.setModusOperandi("developer");
				other.setModusOperandi("developer");
			}
		});
		assertEquals(4, table.getColumnCount());
		assertEquals(4, ((JTable) find(other, JTable.class, null)).getColumnCount());
	}

	@Test
	public void exceptionCountRefusesUnknownAndNonThrowableAndCountsFollowThrows() throws Exception {
		ExceptionCountDetailPane pane = new ExceptionCountDetailPane(s_connector);
		type(pane, "foo.Bar");
		// click is used because a modal error dialog follows; that dialog's labels are then
		// searched for the message.
		click(find(pane, AbstractButton.class, "Add"));
		JDialog error = waitForDialog(JDialog.class, "Error");
		assertTrue(texts(error).contains("Couldn't find the class foo.Bar"));
		click(find(error, AbstractButton.class, "OK"));
		type(pane, "java.lang.String");
		click(find(pane, AbstractButton.class, "Add"));
		// A class that exists but is not a Throwable is refused with its own dialog, and no row is
		// added.
		click(find(waitForDialog(JDialog.class, "Not an exception class"), AbstractButton.class, "OK"));
		JTable table = (JTable) find(pane, JTable.class, null);
		assertEquals(0, table.getRowCount());

		type(pane, "java.lang.IllegalArgumentException");
		((AbstractButton) find(pane, AbstractButton.class, "Include all subclasses")).setSelected(true);
		onEdt(find(pane, AbstractButton.class, "Add"));
		assertEquals(1, table.getRowCount());
		onEdt(find(pane, AbstractButton.class, "Start"));
		// Waits up to 10 seconds for column 2 to hold a Long above 2.
		for (int i = 0; i < 100 && !(table.getValueAt(0, 2) instanceof Long && ((Long) table.getValueAt(0, 2)).longValue() > 2); i++)
			Thread.sleep(100);
		assertTrue("the stand-in's NumberFormatExceptions: " + table.getValueAt(0, 2), ((Long) table.getValueAt(0, 2)).longValue() > 2);
		onEdt(find(pane, AbstractButton.class, "Stop"));
		// After Stop, the count must stay unchanged for two seconds.
		Object stopped = table.getValueAt(0, 2);
		Thread.sleep(2000);
		assertEquals(stopped, table.getValueAt(0, 2));
	}

	@Test
	public void compiledMethodsListFillsOnStartAndStopAndClearWork() throws Exception {
		JRockitSpecialDetailPane pane = new JRockitSpecialDetailPane(s_connector);
		JTextArea area = (JTextArea) find(pane, JTextArea.class, null);
		onEdt(find(pane, AbstractButton.class, "Start"));
		for (int i = 0; i < 100 && area.getText().length() == 0; i++)
			Thread.sleep(100);
		// Each line must start with digits and a tab, followed by a name with no spaces that runs
		// up to an opening parenthesis.
		assertTrue(area.getText(), area.getText().matches("(?s)\\d+\t\\S+\\(.*"));
		onEdt(find(pane, AbstractButton.class, "Stop"));
		// The 2-second wait after Clear makes sure no late update refills the area.
		onEdt(find(pane, AbstractButton.class, "Clear"));
		Thread.sleep(2000);
		assertEquals("", area.getText());
	}

	/**
	 * Returns the first Long in the cell that is above the given value, or the value itself after
	 * 10 seconds, so callers detect a timeout by comparing.
	 */
	private static long waitForValue(MethodProfilerTableModel model, int row, int column, long above) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Object count = model.getValueAt(row, column);
			if (count instanceof Long && ((Long) count).longValue() > above)
				return ((Long) count).longValue();
			Thread.sleep(100);
		}
		return above;
	}

	/**
	 * Returns -1 when no row's first column equals the name.
	 */
	private static int rowOf(JTable table, String name) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (name.equals(table.getValueAt(i, 0)))
				return i;
		return -1;
	}

	/**
	 * Renders column 0 as "[a, b]"; String.valueOf turns an empty cell into "null".
	 */
	private static String column0(JTable table) {
		String[] names = new String[table.getRowCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = String.valueOf(table.getValueAt(i, 0));
		return Arrays.asList(names).toString();
	}

	private static void select(final JComboBox combo, final String item) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				combo.setSelectedItem(item);
			}
		});
	}

	/**
	 * Polls for up to 5 seconds, then asserts, so a mismatch fails with both values shown.
	 */
	private static void waitUntil(JComboBox combo, String item) throws InterruptedException {
		for (int i = 0; i < 50 && !item.equals(combo.getSelectedItem()); i++)
			Thread.sleep(100);
		assertEquals(item, combo.getSelectedItem());
	}

	/** Clicks on the event thread, where a modal dialog may block. */
	private static void click(final Component button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((AbstractButton) button).doClick(0);
			}
		});
	}

	/** Clicks on the event thread and waits for it. */
	private static void onEdt(final Component button) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) button).doClick(0);
			}
		});
	}

	/** Types into the dialog's text field on the event thread. */
	private static void type(final Container c, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JTextField) find(c, JTextField.class, null)).setText(text);
			}
		});
	}

	/**
	 * Polls all windows every 100 ms for up to 10 seconds. A null title accepts any showing window
	 * of the type, and if no dialog turns up it throws AssertionError.
	 */
	private static JDialog waitForDialog(Class type, String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++)
				if (type.isInstance(windows[j]) && windows[j].isShowing() && (title == null || title.equals(((JDialog) windows[j]).getTitle())))
					return (JDialog) windows[j];
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Walks the component tree depth first, appending each label's text followed by a newline.
	 */
	private static String texts(Container c) {
		String all = "";
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JLabel)
				all += ((JLabel) children[i]).getText() + "\n";
			if (children[i] instanceof Container)
				all += texts((Container) children[i]);
		}
		return all;
	}

	/**
	 * Searches depth first. A match must be visible and, when text is given, must be a button with
	 * exactly that text. Invisible containers are still searched, and null is returned when
	 * nothing matches.
	 */
	private static Component find(Container c, Class type, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			Component child = children[i];
			if (type.isInstance(child) && child.isVisible() && (text == null || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
