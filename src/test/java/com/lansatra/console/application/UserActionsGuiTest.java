/*
 * Starts the GUI console in this JVM with -jrockitmode and a settings file that declares two user
 * actions and one connection. It drives the Plugins menu: Ctrl-Break invoker runs first with
 * nothing selected, then with the connection selected, using the dialog's values. JRA recording is
 * started and aborted. The test counts thread dumps in the captured System.out, reads the progress
 * row, and checks the file size. Finally it exports the console to XML and checks that the action
 * settings, including those typed into the dialog, are saved.
 */
package com.lansatra.console.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.w3c.dom.Element;

import com.lansatra.console.browser.BrowserAbstractNode;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.XmlToolkit;

import standin.HostJvm;

/**
 * The Plugins menu of -jrockitmode against the stand-in: Ctrl-Break invoker asks for count and
 * interval and the stand-in prints that many dumps (and says so with no connection selected),
 * Start JRA recording shows the connection started and Abort stops it into the file, and the
 * actions' settings go back into the settings.
 */
public class UserActionsGuiTest {

	/**
	 * The selection is changed on the event thread and the call waits, so the next menu click sees
	 * it. A null node clears the selection.
	 */
	private static void select(final BrowserAbstractNode node) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (node == null)
					ConsoleModel.getInstance().getBrowserSelectionModel().clearSelection();
				else
					ConsoleModel.getInstance().getBrowserSelectionModel().setSelection(node);
			}
		});
	}

	/**
	 * Returns the text of the first row of the progress dialog's list, the row for the only
	 * connection.
	 */
	private static String row(JDialog progress) {
		return String.valueOf(((JList) ConsoleStartTest.find(progress, JList.class, null)).getModel().getElementAt(0));
	}

	@Test
	public void pluginsSendBreaksAndRecordAndKeepTheirSettings() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		int port = ConnectCommandsTest.freePort();
		HostJvm host = HostJvm.start(port);
		try {
			File dir = Files.createTempDirectory("con").toFile();
			File record = new File(dir, "gui.jfr");
			File settings = new File(dir, "settings.xml");
			Files.writeString(settings.toPath(), "<console><jdp_address>239.255.12.37</jdp_address><user_actions>"
					+ "<user_action><user_action_class>com.lansatra.console.useractions.impl.CtrlBreakAction</user_action_class>"
					+ "<user_action_name>ctrlbreak</user_action_name><user_action_menu_name>Ctrl-Break invoker...</user_action_menu_name></user_action>"
					+ "<user_action><user_action_class>com.lansatra.console.useractions.impl.JRARecordingAction</user_action_class>"
					+ "<user_action_name>jrarecording</user_action_name><user_action_menu_name>Start JRA recording...</user_action_menu_name>"
					+ "<jra_recording_time>40</jra_recording_time><jra_filename>" + record.getPath() + "</jra_filename></user_action>"
					+ "</user_actions><browser_model_root><folder_node><connection><servername>127.0.0.1</servername><port>" + port
					+ "</port><connection_name>standin</connection_name></connection></folder_node></browser_model_root></console>");
			ConsoleLauncher.main(new String[] { "-settings", settings.getPath(), "-jrockitmode", "-connectall" });
			ManagementConsole console = ManagementConsole.getInstance();
			// Plugins is the last menu, and its two items come from the two user_action entries.
			JMenu plugins = console.getJMenuBar().getMenu(console.getJMenuBar().getMenuCount() - 1);
			assertEquals("Plugins", plugins.getText());
			assertEquals(2, plugins.getItemCount());

			// With nothing selected, the Ctrl-Break invoker only reports "No connection(s)
			// selected!".
			select(null);
			ConsoleStartTest.click(plugins.getItem(0));
			ConsoleStartTest.waitForDialog("No connection(s) selected!").dispose();

			// The first child of the connections root is the connection from the settings.
			select((BrowserAbstractNode) ConsoleModel.getInstance().getBrowserModel().getConnectionsRoot().getChildAt(0));
			ConsoleStartTest.click(plugins.getItem(0));
			JDialog dialog = ConsoleStartTest.waitForDialog("CtrlBreakHandler");
			((JTextField) ConsoleStartTest.find(dialog, JTextField.class, "3")).setText("2");
			((JTextField) ConsoleStartTest.find(dialog, JTextField.class, "8000")).setText("200");
			// Before Ok, the count and interval fields, found by their default values 3 and 8000,
			// are set to 2 and 200.
			ConsoleStartTest.click((AbstractButton) ConsoleStartTest.find(dialog, AbstractButton.class, "Ok"));
			// Three pieces means two dumps, so the loop waits up to 10 s for both.
			for (int i = 0; i < 100 && out.toString().split("Full thread dump").length < 3; i++)
				Thread.sleep(100);
			assertEquals(3, out.toString().split("Full thread dump").length);

			ConsoleStartTest.click(plugins.getItem(1));
			dialog = ConsoleStartTest.waitForDialog("JRA Recording");
			// The dialog shows the file name taken from the settings.
			assertTrue(ConsoleStartTest.find(dialog, JTextField.class, record.getPath()) != null);
			ConsoleStartTest.click((AbstractButton) ConsoleStartTest.find(dialog, AbstractButton.class, "Start recording"));
			JDialog progress = ConsoleStartTest.waitForDialog("JRA Recording Progress");
			// Abort is clicked only after the row reads "(started)", so there is a running
			// recording to stop.
			for (int i = 0; i < 50 && !row(progress).endsWith("(started)"); i++)
				Thread.sleep(100);
			assertEquals("standin (started)", row(progress));
			ConsoleStartTest.click((AbstractButton) ConsoleStartTest.find(progress, AbstractButton.class, "Abort"));
			for (int i = 0; i < 50 && !row(progress).endsWith("(aborted)"); i++)
				Thread.sleep(100);
			assertEquals("standin (aborted)", row(progress));
			// Even the aborted recording leaves content in the file.
			assertTrue(record.length() > 0);

			// Each entry is flattened as name + total_breaks + wait_time + jra_recording_time. So
			// ctrlbreak2200 shows the dialog's 2 and 200 were kept, and jrarecording40 shows the
			// recording time unchanged.
			Element saved = XmlToolkit.createNewDocument().getDocumentElement();
			console.exportToXml(saved);
			List entries = XmlToolkit.getChildNodesByTag(XmlToolkit.getElement(saved, "user_actions"), "user_action");
			String all = "";
			for (int i = 0; i < entries.size(); i++) {
				Element entry = (Element) entries.get(i);
				all += XmlToolkit.getSetting(entry, "user_action_name", "") + XmlToolkit.getSetting(entry, "total_breaks", "")
						+ XmlToolkit.getSetting(entry, "wait_time", "") + XmlToolkit.getSetting(entry, "jra_recording_time", "") + ";";
			}
			assertTrue(all, all.contains("ctrlbreak2200;") && all.contains("jrarecording40;"));
		} finally {
			// HostJvm is stopped even when an assertion fails.
			host.stop();
		}
	}
}
